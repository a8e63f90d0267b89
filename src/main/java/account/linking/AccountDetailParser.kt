/*
 * Exposes the IdProfileImageStatus constructor as a function from a JSON object.
 */
package account.linking

import app.id.model.IdProfileImageStatus
import org.json.JSONObject

internal object AccountDetailParser : (JSONObject) -> IdProfileImageStatus {
    override fun invoke(json: JSONObject) = IdProfileImageStatus(json)
}
