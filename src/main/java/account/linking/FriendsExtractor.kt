/*
 * Pulls the "friends" array out of a JSONObject.
 */
package account.linking

import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

object FriendsExtractor : Lambda<JSONArray>(1), Function1<JSONObject, JSONArray> {
    /**
     * getJSONArray throws JSONException when the key is missing or is not an array.
     */
    override fun invoke(json: JSONObject): JSONArray = json.getJSONArray("friends")
}
