/*
 * Adapts IdAccountClient.handleResponseData into a JSONObject-to-JSONObject function value.
 */
package account.linking

import org.json.JSONObject

class ResponseDataHandlerRef(private val receiver: IdAccountClient) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
