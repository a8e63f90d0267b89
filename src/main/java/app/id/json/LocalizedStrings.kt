package app.id.json

import org.json.JSONObject

/**
 * The texts of [key] in [json] by language code, e.g. "title": {"en": "Gems", "fi": "Jalokivet"}.
 * Throws JSONException when [key] is not an object or a text is not a string.
 */
fun localizedStrings(key: String, json: JSONObject): Map<String, String> {
    val texts = json.getJSONObject(key)
    return texts.keys().asSequence().associateWith { texts.getString(it) }
}
