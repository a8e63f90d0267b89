/*
 * Accepts any JSONObject, for places where a filter must let everything through.
 */
package account.linking

import org.json.JSONObject

object AlwaysTrueFilter : (JSONObject) -> Boolean {
        override fun invoke(json: JSONObject): Boolean = true
    }
