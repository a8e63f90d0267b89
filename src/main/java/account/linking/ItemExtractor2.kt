package account.linking

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * Returns the nested "item" object. getJSONObject throws JSONException if the key is absent or is
 * not an object.
 */
object ItemExtractor2 : Lambda<JSONObject>(1), Function1<JSONObject, JSONObject> {
    override fun invoke(json: JSONObject): JSONObject = json.getJSONObject("item")
}
