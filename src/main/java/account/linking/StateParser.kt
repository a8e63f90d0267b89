/*
 * Reads the string state field; a missing, null or non-string value throws ApiException with the
 * code generic.
 */
package account.linking

import org.json.JSONObject

object StateParser : (JSONObject) -> String {
    override fun invoke(data: JSONObject): String {
        val stateJson = data.opt("state").takeUnless { it == JSONObject.NULL }
        val state = stateJson as? String
        return state ?: throw ApiException("generic")
    }
}
