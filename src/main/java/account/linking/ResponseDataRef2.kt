/*
 * Hands each reply JSON to the receiver's handleResponseData and returns its result unchanged.
 */
package account.linking

import org.json.JSONObject

internal class ResponseDataRef2(private val receiver: ProfileApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
