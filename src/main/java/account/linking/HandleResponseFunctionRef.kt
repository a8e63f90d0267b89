/*
 * A module-internal function value that forwards a JSON reply to ProfileApi.handleResponse and
 * returns its result.
 */
package account.linking

import org.json.JSONObject

internal class HandleResponseFunctionRef(private val receiver: ProfileApi) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponse(json)
    }
