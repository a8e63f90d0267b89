package account.linking

import org.json.JSONObject

/**
 * The data of a `profile.set` response with the response's warnings; null and non-string
 * warnings are dropped, and a missing array gives none.
 */
internal class ProfileSetResponseHandler(private val receiver: ProfileApi) : (JSONObject) -> Pair<JSONObject, List<String>> {
    override fun invoke(json: JSONObject): Pair<JSONObject, List<String>> {
        val data = receiver.handleResponseData(json)
        val warnings = json.optJSONArray("warnings")?.let { array ->
            (0 until array.length()).mapNotNull { array.opt(it) as? String }
        } ?: emptyList()
        return Pair(data, warnings)
    }
}
