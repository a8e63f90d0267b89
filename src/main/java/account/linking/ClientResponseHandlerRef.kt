/*
 * Implements the JSON-to-JSON function type by delegating to the client's handleResponseData.
 */
package account.linking

import org.json.JSONObject

internal class ClientResponseHandlerRef(private val receiver: ProfileApi) : (JSONObject) -> JSONObject by receiver::handleResponseData
