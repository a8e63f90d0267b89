package account.linking

import org.json.JSONObject

/**
 * Function object that forwards each payload to this ProfileApi's handleResponseData.
 */
private class ClientResponseHandlerRef(private val receiver: ProfileApi) : (JSONObject) -> JSONObject by receiver::handleResponseData
