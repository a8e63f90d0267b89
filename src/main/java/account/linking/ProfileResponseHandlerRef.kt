/*
 * A module-internal function value that forwards each JSON reply to ProfileApi.handleResponse.
 */
package account.linking

import org.json.JSONObject

internal class ProfileResponseHandlerRef(private val receiver: ProfileApi) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponse(json)
    }
