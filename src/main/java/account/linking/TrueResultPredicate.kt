/*
 * Maps every JSON object to true without reading its content.
 */
package account.linking

import org.json.JSONObject

internal object TrueResultPredicate : (JSONObject) -> Boolean {
    override fun invoke(json: JSONObject) = true
}
