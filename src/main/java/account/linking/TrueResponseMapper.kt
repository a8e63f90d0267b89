package account.linking

import org.json.JSONObject

object TrueResponseMapper : (JSONObject) -> Boolean {

    override fun invoke(it: JSONObject): Boolean {
        // Ignores the body and returns true for every response that reaches this point.
        return true
    }
}

/** The login page maps an accepted login request to true with it. */
typealias LoginResultMapper = TrueResponseMapper
