/*
 * Builds an IdProfileImageUpload from each JSON object passed in, so the constructor can serve as
 * a function value.
 */
package account.linking

import app.id.model.IdProfileImageUpload
import org.json.JSONObject

object ProfileFactoryRef : (JSONObject) -> IdProfileImageUpload {
    override fun invoke(json: JSONObject): IdProfileImageUpload = IdProfileImageUpload(json)
}
