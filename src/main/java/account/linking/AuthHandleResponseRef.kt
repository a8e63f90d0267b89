/*
 * Lets AuthApiClient2.handleResponse be passed where a JSONObject-to-JSONObject function is
 * expected.
 */
package account.linking

import org.json.JSONObject

class AuthHandleResponseRef(private val receiver: AuthApiClient2) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponse(json)
    }
