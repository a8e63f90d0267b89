/*
 * Passes each JSON reply to BaseApiClient.getData and returns its result, for use as a mapping
 * step.
 */
package account.linking

import org.json.JSONObject

class UserResponseDataHandler(
    private val session: UserSession
) : (JSONObject) -> JSONObject {

    override fun invoke(json: JSONObject): JSONObject {
        return BaseApiClient.getData(json)
    }
}
