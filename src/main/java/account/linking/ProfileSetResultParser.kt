package account.linking

import app.id.model.SetProfileResponse
import com.sellerex.id.model.IdProfile
import org.json.JSONObject

/**
 * Builds the SetProfileResponse from the profile data and the warnings, kept in order.
 */
internal object ProfileSetResultParser : (Pair<JSONObject, List<String>>) -> SetProfileResponse {
    override fun invoke(response: Pair<JSONObject, List<String>>) = SetProfileResponse(IdProfile(response.first), response.second)
}
