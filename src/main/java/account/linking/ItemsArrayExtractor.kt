/*
 * Reads the required "items" array, and getJSONArray throws if it is missing or not an array.
 */
package account.linking

import org.json.JSONArray
import org.json.JSONObject

object ItemsArrayExtractor : (JSONObject) -> JSONArray {
        override fun invoke(json: JSONObject): JSONArray = json.getJSONArray("items")
    }
