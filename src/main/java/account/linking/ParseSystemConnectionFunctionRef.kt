package account.linking

import com.sellerex.id.model.IdSystemConnection
import org.json.JSONObject

/**
 * Wraps IdSystemConnection.parse as a function value; its failures propagate unchanged.
 */
class ParseSystemConnectionFunctionRef(private val receiver: IdSystemConnection.Companion) :
    (JSONObject) -> IdSystemConnection {
        override fun invoke(json: JSONObject): IdSystemConnection = receiver.parse(json)
    }
