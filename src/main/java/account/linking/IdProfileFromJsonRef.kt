/*
 * A function value that builds an IdProfile from each JSON object through its constructor.
 */
package account.linking

import com.sellerex.id.model.IdProfile
import org.json.JSONObject

object IdProfileFromJsonRef : (JSONObject) -> IdProfile {
        override fun invoke(json: JSONObject): IdProfile = IdProfile(json)
    }
