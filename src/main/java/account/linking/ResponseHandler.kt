package account.linking

import org.json.JSONObject

class ResponseHandler(
    private val session: ResponseSession
) : (JSONObject) -> JSONObject {

    override fun invoke(it: JSONObject): JSONObject {
        // Returns the same object, so the caller still gets the full response after checkOk.
        BaseApiClient.checkOk(it)
        return it
    }
}

/** The login page checks the login reply with it. */
typealias LoginResponseHandler = ResponseHandler
