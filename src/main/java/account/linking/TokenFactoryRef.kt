/*
 * Builds a ProfileInfo from each JSON object, so the constructor can serve as a function value.
 */
package account.linking

import app.id.model.ProfileInfo
import org.json.JSONObject

object TokenFactoryRef : (JSONObject) -> ProfileInfo {
    override fun invoke(json: JSONObject): ProfileInfo = ProfileInfo(json)
}
