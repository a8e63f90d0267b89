package account.linking

import org.json.JSONObject

/**
 * The data of a `profile.get` response, through this ProfileApi's handleResponseData.
 */
internal class ProfileGetResponseHandler(private val receiver: ProfileApi) : (JSONObject) -> JSONObject {
    override fun invoke(json: JSONObject): JSONObject = receiver.handleResponseData(json)
}
