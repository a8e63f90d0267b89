/*
 * Checks whether an installed package is signed by a certificate whose SHA-256 digest, written as
 * colon-separated uppercase hex pairs, equals an expected string.
 */
package app.sharedata

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import java.security.MessageDigest

object SignatureUtils {
    private const val HEX_DIGITS = "0123456789ABCDEF"

    fun isSignatureValid(context: Context, packageName: String, expected: String): Boolean {
        try {
            val manager = context.packageManager
            // From API 28 it reads the current APK content signers; older versions read the
            // deprecated signatures field.
            val signatures =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo
                        .apkContentsSigners
                } else {
                    @Suppress("DEPRECATION")
                    manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                        .signatures
                }
            // One matching signer is enough. A missing package or any other exception makes the
            // method return false.
            for (sig in signatures) {
                val digest = MessageDigest.getInstance("SHA-256").digest(sig.toByteArray())
                val hex = digest.toHexString()
                if (hex == expected) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.toString()
        }
        return false
    }

    private fun ByteArray.toHexString(): String {
        // Each byte takes three characters, minus the final separator, so a 32-byte digest gives
        // 95 characters.
        val buffer = CharArray(3 * size - 1)
        for (i in indices) {
            // Masking maps a signed byte into 0..255; for example, -1 becomes 255, which is
            // written as FF.
            val v = 0xFF and this[i].toInt()
            buffer[i * 3 + 0] = HEX_DIGITS[v / 16]
            buffer[i * 3 + 1] = HEX_DIGITS[v % 16]
            if (i < size - 1) {
                buffer[i * 3 + 2] = ':'
            }
        }
        return String(buffer)
    }
}
