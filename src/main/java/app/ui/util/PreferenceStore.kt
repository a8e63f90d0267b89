/*
 * String key-value store that prefers EncryptedSharedPreferences. If creating them ever fails, it
 * falls back to CipherPreferences under the same name and encrypts values itself. Both backends
 * are built lazily on the first read or write. The failure is recorded as a flag in the plain
 * preferences file of that name, so every later store with that name goes straight to the
 * fallback.
 */
package app.ui.util

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import javax.crypto.Cipher

internal class PreferenceStore(
    private val context: Context,
    private val preferenceName: String,
) {
    /**
     * Holds null when creation failed, now or on an earlier run. read and write check it on every
     * call to pick the backend.
     */
    private val encryptedPrefs: SharedPreferences? by lazy {
        if (!context.getSharedPreferences(preferenceName, MODE_PRIVATE).getBoolean(FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS, false)) {
            try {
                val builder: MasterKey.Builder = MasterKey.Builder(context)
                builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                val spec: MasterKey = builder.build()
                EncryptedSharedPreferences.create(
                    context, preferenceName, spec, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
            } catch (exception: Exception) {
                // Any exception here sets the flag, so creation is never tried again for this
                // name. apply writes the flag asynchronously.
                context.getSharedPreferences(preferenceName, MODE_PRIVATE).edit().putBoolean(FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS, true).apply()
                null
            }
        }
        else null
    }
    private val fallbackPrefs: CipherPreferences by lazy {
        // The fallback secret is one character per package-name character, walked from last to
        // first. Each character is XORed with the secret character at the same index modulo the
        // secret's length. Masking to five bits and adding 0x30 keeps every output character
        // between 0x30 and 0x4F.
        val secret = "SECRET_PLACEHOLDER_VALUE".toCharArray()
        val packageName: String = context.packageName
        var secretString = ""
        for (i in packageName.length - 1 downTo 0) {
            val unicode = ((packageName[i].code xor secret[i % secret.size].code) and 0x1F) + 0x30
            secretString = StringBuilder(secretString).append(unicode.toChar()).toString()
        }
        CipherPreferences(context, preferenceName, secretString)
    }

    /**
     * Returns the stored value, or an empty string when the key is missing, its value is null, or
     * the fallback cannot decrypt it.
     */
    fun read(key: String): String {
        var result: String? = null
        val encryptedPrefs: SharedPreferences? = encryptedPrefs
        if (encryptedPrefs != null) result = encryptedPrefs.getString(key, null)
        else fallbackPrefs.let { preferences: CipherPreferences ->
            var hashKey: String = key
            // When the fallback encrypts keys, the entry name is the Base64 of keyCipher's output.
            // A lookup only finds the entry if that cipher gives the same bytes for the same key
            // every time.
            if (preferences.encryptKeys) {
                val encryptedKeyBytes: ByteArray = try {
                    val keyBytes: ByteArray = hashKey.toByteArray(Charsets.UTF_8)
                    try {
                        preferences.keyCipher.doFinal(keyBytes)
                    } catch (exception: Exception) {
                        throw CipherPreferences.CipherException(exception)
                    }
                } catch (exception: Exception) {
                    // The outer catch wraps the error again, so a key-cipher failure reaches the
                    // caller as a CipherException around another CipherException.
                    throw CipherPreferences.CipherException(exception)
                }
                hashKey = Base64.encodeToString(encryptedKeyBytes, Base64.NO_WRAP)
            }
            // A missing entry leaves result null, which the final orEmpty turns into an empty
            // string.
            if (!preferences.sharedPreferences.contains(hashKey)) result = null
            else {
                val alreadyB64: String? = preferences.sharedPreferences.getString(hashKey, "")
                val cipher: Cipher = preferences.decryptCipher
                val value: String
                // Any failure in Base64 decoding or decryption, including the CipherException
                // thrown inside, is caught here. It becomes an empty string instead of reaching
                // the caller.
                value = try {
                    val bytesDeobfuscated = Base64.decode(alreadyB64, Base64.NO_WRAP)
                    val decryptedValue = try {
                        cipher.doFinal(bytesDeobfuscated)
                    } catch (exception: Exception) {
                        throw CipherPreferences.CipherException(exception)
                    }
                    String(decryptedValue, Charsets.UTF_8)
                } catch (e: Exception) {
                    ""
                }
                // An undecodable or empty entry is deleted, so the next read finds no key and
                // skips decryption.
                if (value.isNullOrEmpty()) preferences.sharedPreferences.edit().remove(hashKey).apply()
                result = value
            }
        }
        return result.orEmpty()
    }

    /**
     * In the encrypted backend, a null value removes the key and an empty string is stored as it
     * is. In the fallback, both null and empty remove the entry.
     */
    fun write(key: String, value: String?) {
        val encryptedPrefs: SharedPreferences? = encryptedPrefs
        if (encryptedPrefs != null)
            encryptedPrefs.edit().putString(key, value).apply()
        else fallbackPrefs.let { preferences: CipherPreferences ->
            var hashKey: String = key
            // The key is transformed exactly as in read, so both methods address the same entry.
            if (preferences.encryptKeys) {
                val encryptedKeyBytes: ByteArray = try {
                    val keyBytes: ByteArray = hashKey.toByteArray(Charsets.UTF_8)
                    try {
                        preferences.keyCipher.doFinal(keyBytes)
                    } catch (exception: Exception) {
                        throw CipherPreferences.CipherException(exception)
                    }
                } catch (exception: Exception) {
                    throw CipherPreferences.CipherException(exception)
                }
                hashKey = Base64.encodeToString(encryptedKeyBytes, Base64.NO_WRAP)
            }
            if (value.isNullOrEmpty()) {
                if (preferences.sharedPreferences.contains(hashKey)) preferences.sharedPreferences.edit().remove(hashKey).apply()
            } else {
                val encryptedValueBytes: ByteArray = try {
                    val valueBytes: ByteArray = value.toByteArray(Charsets.UTF_8)
                    try {
                        preferences.encryptCipher.doFinal(valueBytes)
                    } catch (exception: Exception) {
                        throw CipherPreferences.CipherException(exception)
                    }
                } catch (exception: Exception) {
                    throw CipherPreferences.CipherException(exception)
                }
                // The value is stored as NO_WRAP Base64 of encryptCipher's output, the form that
                // read decodes before applying decryptCipher.
                val encryptedValue: String = Base64.encodeToString(encryptedValueBytes, Base64.NO_WRAP)
                preferences.sharedPreferences.edit().putString(hashKey, encryptedValue).apply()
            }
        }
    }

    companion object {
        /**
         * Flag key written in the plain preferences file that has the store's name.
         */
        private const val FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS: String = "FAILED_TO_CREATE_ENCRYPTED_SHARED_PREFS"
    }
}
