/*
 * A module-internal function value that delegates each JSON reply to
 * ProfileApi.handleResponseData.
 */
package account.linking

import org.json.JSONObject

internal class ProfileDataHandlerRef(private val receiver: ProfileApi) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
