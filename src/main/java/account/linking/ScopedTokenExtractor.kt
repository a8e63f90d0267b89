/*
 * Reads the token string from a response's "authentication" object, but only when that object's
 * scope equals requiredScope. Any other shape throws ProtectionException("generic").
 */
package account.linking

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

class ScopedTokenExtractor(val requiredScope: String) : Lambda<String>(1), Function1<JSONObject, String> {
    override fun invoke(data: JSONObject): String {
        val authentication = data.optJSONObject("authentication")
            ?: throw ProtectionException("generic")
        // A missing or non-string scope becomes null. Null never equals the non-null
        // requiredScope, so the check below rejects it.
        val scope = authentication.opt("scope") as? String
        if (scope != requiredScope) throw ProtectionException("generic")
        // The token must also be a string; if it is absent or of another type, the call throws
        // instead of returning.
        return authentication.opt("token") as? String
            ?: throw ProtectionException("generic")
    }
}
