package account.linking

import app.id.model.ScidToken
import org.json.JSONObject

/**
 * Wraps ScidToken.parser.parse as a function value; its failures propagate unchanged.
 */
class ParseSystemConnectionFunctionRef(private val receiver: ScidToken.Companion) :
    (JSONObject) -> ScidToken {
        override fun invoke(json: JSONObject): ScidToken = receiver.parser.parse(json)
    }
