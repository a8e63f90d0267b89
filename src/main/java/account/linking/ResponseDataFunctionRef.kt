/*
 * A function value that passes each JSON reply through IdAccountClient.handleResponseData and
 * returns its result.
 */
package account.linking

import org.json.JSONObject

class ResponseDataFunctionRef(private val receiver: IdAccountClient) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
