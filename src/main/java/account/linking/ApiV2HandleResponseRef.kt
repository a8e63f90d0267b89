/*
 * A function value that passes each JSON reply to the endpoint's handleResponse.
 */
package account.linking

import org.json.JSONObject

class ApiV2HandleResponseRef(private val receiver: ApiV2Endpoint) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponse(json)
    }
