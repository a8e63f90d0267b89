package app.ui.util

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Plain SharedPreferences whose keys and values PreferenceStore encrypts with AES keyed from a secret string. */
internal class CipherPreferences(context: Context, preferenceName: String, secretString: String) {
    val sharedPreferences: SharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
    val encryptKeys: Boolean = true

    private val keySpec = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secretString.toByteArray(Charsets.UTF_8)), "AES")
    // Stored values carry no IV, so it is fixed per secret; keys need the same output for the same input.
    private val ivSpec = IvParameterSpec(MessageDigest.getInstance("MD5").digest(secretString.toByteArray(Charsets.UTF_8)))

    val keyCipher: Cipher get() = cipher(Cipher.ENCRYPT_MODE)
    val encryptCipher: Cipher get() = cipher(Cipher.ENCRYPT_MODE)
    val decryptCipher: Cipher get() = cipher(Cipher.DECRYPT_MODE)

    private fun cipher(mode: Int): Cipher = try {
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, keySpec, ivSpec) }
    } catch (exception: Exception) {
        throw CipherException(exception)
    }

    class CipherException(cause: Throwable) : RuntimeException(cause)
}
