/*
 * Pulls the required "friends" array out of a reply, and getJSONArray throws JSONException when it
 * is absent.
 */
package account.linking

import org.json.JSONArray
import org.json.JSONObject

object FriendsArrayExtractor : (JSONObject) -> JSONArray {
    override fun invoke(json: JSONObject): JSONArray {
        return json.getJSONArray("friends")
    }
}
