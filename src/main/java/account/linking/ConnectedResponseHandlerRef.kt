/*
 * Implements a JSON-to-JSON function by delegating each call to
 * SessionApiClient.handleResponseData.
 */
package account.linking

import org.json.JSONObject

private class ConnectedResponseHandlerRef(private val receiver: SessionApiClient) : (JSONObject) -> JSONObject by receiver::handleResponseData
