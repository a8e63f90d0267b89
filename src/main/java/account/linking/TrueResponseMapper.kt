package account.linking

import org.json.JSONObject

object TrueResponseMapper : (JSONObject) -> Boolean {

    override fun invoke(it: JSONObject): Boolean {
        // Ignores the body and returns true for every response that reaches this point.
        return true
    }
}
