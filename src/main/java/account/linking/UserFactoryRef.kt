/*
 * Builds a PublicProfile from each JSON object, so the constructor can be passed as a function.
 */
package account.linking

import app.id.model.PublicProfile
import org.json.JSONObject

object UserFactoryRef : (JSONObject) -> PublicProfile {
    override fun invoke(json: JSONObject): PublicProfile = PublicProfile(json)
}
