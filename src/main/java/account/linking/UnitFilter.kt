/*
 * Takes a JSONObject, ignores it and returns Unit for any input.
 */
package account.linking

import org.json.JSONObject

object UnitFilter : (JSONObject) -> Unit {
        override fun invoke(json: JSONObject): Unit = Unit
    }
