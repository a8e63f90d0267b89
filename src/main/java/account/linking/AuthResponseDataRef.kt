/*
 * A function value that hands each JSON reply to AuthApiClient2.handleResponseData and returns its
 * result.
 */
package account.linking

import org.json.JSONObject

class AuthResponseDataRef(private val receiver: AuthApiClient2) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
