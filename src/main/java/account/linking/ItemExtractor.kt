/*
 * Returns the nested "item" object of a reply, throwing JSONException if absent.
 */
package account.linking

import org.json.JSONObject

object ItemExtractor : (JSONObject) -> JSONObject {

    override fun invoke(it: JSONObject): JSONObject {
        return it.getJSONObject("item")
    }
}
