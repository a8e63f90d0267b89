/*
 * Ignores the JSON it gets and always returns the string given at construction.
 */
package account.linking

import org.json.JSONObject

class ConstantStringFn(private val value: String) : (JSONObject) -> String {
    override fun invoke(p1: JSONObject): String = value
}
