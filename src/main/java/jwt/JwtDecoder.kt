package jwt

import android.util.Base64
import org.json.JSONObject

/** Reads the claims of a JWT: the JSON of its second, base64url part. */
object JwtDecoder {
    /** Null when the token has no payload part or it is not base64url-encoded JSON. */
    fun decode(token: String): JSONObject? = try {
        token.split('.').getOrNull(1)?.let { JSONObject(String(Base64.decode(it, Base64.URL_SAFE))) }
    } catch (e: Exception) {
        null
    }
}
