/*
 * A module-internal adapter that passes a JSON reply through ProfileApi.handleResponseData and
 * returns the result.
 */
package account.linking

import org.json.JSONObject

internal class ProfileResponseDataRef(private val receiver: ProfileApi) :
    (JSONObject) -> JSONObject {
        override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
    }
