package api

import account.linking.ApiClient
import account.linking.ApiException
import org.json.JSONObject

/**
 * Reads the answer to `profile.validate`: null when the server accepts the name, else the server's
 * error, handed on as a value so that the next step can remember it for this name.
 */
class ValidateNicknameResponse(private val api: ApiClient) : (JSONObject) -> ApiException? {
    override fun invoke(json: JSONObject): ApiException? = try {
        api.handleResponseData(json)
        null
    } catch (e: ApiException) {
        e
    }
}
