package account.linking

import org.json.JSONObject

/**
 * Function object that forwards each JSON payload to the receiver's handleResponseData.
 */
private class ProfileResponseHandlerRef(private val receiver: AuthApiClient2) : (JSONObject) -> JSONObject by receiver::handleResponseData
