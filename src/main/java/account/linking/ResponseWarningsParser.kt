/*
 * Pairs the response data that ProfileApi has processed with the reply's optional "warnings"
 * array, read as strings.
 */
package account.linking

import org.json.JSONObject

internal class ResponseWarningsParser(private val receiver: ProfileApi) :
    (JSONObject) -> Pair<JSONObject, List<String>> {
        override fun invoke(json: JSONObject): Pair<JSONObject, List<String>> {
            val data = receiver.handleResponseData(json)
            // A missing array gives an empty list, and null or non-string entries are dropped.
            val warnings = json.optJSONArray("warnings")?.let { array ->
                (0 until array.length()).mapNotNull { index ->
                    array.opt(index)?.takeIf { it != JSONObject.NULL } as? String
                }
            } ?: emptyList()
            return Pair(data, warnings)
        }
    }
