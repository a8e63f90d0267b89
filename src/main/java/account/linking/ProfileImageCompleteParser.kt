package account.linking

import app.id.model.IdProfileImageComplete
import org.json.JSONObject

/**
 * Exposes the IdProfileImageComplete constructor as a JSON-to-model function value.
 */
internal object ProfileImageCompleteParser : (JSONObject) -> IdProfileImageComplete {
    override fun invoke(json: JSONObject) = IdProfileImageComplete(json)
}
