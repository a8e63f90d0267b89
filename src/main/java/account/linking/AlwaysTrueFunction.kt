/*
 * A constant predicate over JSONObject that returns true for every input.
 */
package account.linking

import org.json.JSONObject

object AlwaysTrueFunction : (JSONObject) -> Boolean {
        override fun invoke(json: JSONObject): Boolean = true
    }
