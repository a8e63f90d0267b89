/*
 * Returns the reply's data object through the session client's handleResponseData, failing when
 * the ok flag is false.
 */
package account.linking

import org.json.JSONObject

class SessionResponseRef(private val receiver: SessionApiClient) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
