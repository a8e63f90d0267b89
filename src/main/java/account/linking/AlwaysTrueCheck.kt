/*
 * A JSON predicate that accepts every object without looking at it.
 */
package account.linking

import org.json.JSONObject

object AlwaysTrueCheck : (JSONObject) -> Boolean {
        override fun invoke(json: JSONObject): Boolean = true
    }
