/*
 * Decodes the key string once, on first access, from Base64 into an X.509-encoded EC public key. A
 * null or malformed string yields a null key instead of an exception.
 */
package app.asset

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

data class PublicKeyHolder(val publicKeyString: String?, val productionScid: Boolean) {
    val publicKey: PublicKey? by lazy {
        try {
            KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(publicKeyString, 0)))
        } catch (e: Exception) {
            null
        }
    }
}
