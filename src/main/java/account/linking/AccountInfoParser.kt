package account.linking

import com.sellerex.id.IdAccount
import org.json.JSONObject

/**
 * Exposes the IdAccount constructor as a JSON-to-model function value.
 */
internal object AccountInfoParser : (JSONObject) -> IdAccount {
    override fun invoke(json: JSONObject) = IdAccount(json)
}
