package app.util

import android.util.Base64

/** Decodes a base64url part (of a JWT or a signed manifest) to its UTF-8 text. */
object Base64Decoder {
    fun decode(payload: String): String = String(Base64.decode(payload, Base64.URL_SAFE), Charsets.UTF_8)
}
