/*
 * Extracts a non-empty list of string codes and a token string from a JSON reply, and throws
 * ApiException("generic") if either is missing.
 */
package account.linking

import org.json.JSONObject

object TokenCodesParser : (JSONObject) -> Pair<List<String>, String> {
        override fun invoke(json: JSONObject): Pair<List<String>, String> {
            // Null and non-string entries are dropped, and an empty result counts as absent, so
            // {"codes": [null, 5]} fails.
            val codes = json.optJSONArray("codes")?.let { array ->
                (0 until array.length()).mapNotNull { index ->
                    array.opt(index)?.takeIf { it != JSONObject.NULL } as? String
                }
            }?.takeIf { it.isNotEmpty() }

            return if (codes != null) {
                val token = json.opt("token")?.takeIf { it != JSONObject.NULL } as? String
                    ?: throw ApiException("generic")
                codes to token
            } else {
                throw ApiException("generic")
            }
        }
    }
