/*
 * Passes each JSON reply to BaseApiClient.getData and returns its result, for use as a mapping
 * step.
 */
package account.linking

import org.json.JSONObject

class ResponseDataHandlerH(
    private val acker: NotificationAcker
) : (JSONObject) -> JSONObject {

    override fun invoke(json: JSONObject): JSONObject {
        return BaseApiClient.getData(json)
    }
}
