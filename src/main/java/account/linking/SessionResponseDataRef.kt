/*
 * A function value that passes each JSON reply through SessionApiClient.handleResponseData and
 * returns its result.
 */
package account.linking

import org.json.JSONObject

class SessionResponseDataRef(private val receiver: SessionApiClient) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
