package account.linking

import app.id.model.IdAccountInfo
import org.json.JSONObject

/**
 * Exposes the IdAccountInfo constructor as a JSON-to-model function value.
 */
internal object AccountInfoParser : (JSONObject) -> IdAccountInfo {
    override fun invoke(json: JSONObject) = IdAccountInfo(json)
}
