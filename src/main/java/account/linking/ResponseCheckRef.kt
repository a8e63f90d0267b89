/*
 * Hands each reply JSON to the receiver's handleResponse and returns whatever that gives back.
 */
package account.linking

import org.json.JSONObject

internal class ResponseCheckRef(private val receiver: ProfileApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponse(json)
}
