/*
 * Builds a SetProfileResponse from a profile JSON object and a list of strings, the same pair
 * shape that ResponseWarningsParser returns.
 */
package account.linking

import com.sellerex.id.model.IdProfile
import app.id.model.SetProfileResponse
import org.json.JSONObject

object ProfileWithFriendsMapper : (Pair<JSONObject, List<String>>) -> SetProfileResponse {
        override fun invoke(response: Pair<JSONObject, List<String>>): SetProfileResponse {
            return SetProfileResponse(
                IdProfile(response.first),
                response.second,
            )
        }
    }
