/*
 * Unwraps a reply's data object through ApiClient, which throws ApiException when the ok flag is
 * false.
 */
package account.linking

import org.json.JSONObject

class ResponseHandlerRef(private val receiver: AuthApiClient2) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
