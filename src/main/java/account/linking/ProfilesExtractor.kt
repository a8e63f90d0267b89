/*
 * Returns a reply's "profiles" array, throwing JSONException if absent or not an array.
 */
package account.linking

import org.json.JSONArray
import org.json.JSONObject

object ProfilesExtractor : (JSONObject) -> JSONArray {

    override fun invoke(it: JSONObject): JSONArray {
        return it.getJSONArray("profiles")
    }
}
