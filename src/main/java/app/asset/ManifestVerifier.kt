/*
 * Holds the manifest fetch state and checks the signed token the manifest arrives as. load hands
 * off to fetchRemoteManifest, which calls verifyToken, then applyRemoteConfig and, only when
 * verification passed, applyWhitelist. verifyToken picks a public key from publicKeys by the
 * header's key id, rebuilds a raw signature as DER and verifies header.payload against it.
 */
package app.asset

import android.util.Base64
import app.sharedata.SharedDataWhitelistStore
import app.ui.util.RemoteConfigKey
import app.ui.util.RemoteConfiguration
import com.sellerex.id.SupercellId
import java.security.Signature
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONException
import org.json.JSONObject

internal class ManifestVerifier(var baseUrl: String, var allowDebugKeys: Boolean) {
    var lastFetched: Date? = null
    var fetchState: Int = -1

    // The names the session uses for the same state.
    var productionScidEnabled by ::allowDebugKeys
    /**
     * version and pendingCount both read and write fetchState, so setting one changes the other;
     * manifest likewise is lastFetched.
     */
    var version by ::fetchState
    var manifest by ::lastFetched
    // The downloads a sync still waits for, as SyncLocalizationsAction and LocalizationFileHandler count them.
    var pendingCount by ::fetchState

    /**
     * Suspends until the fetch ends; the outcome is reported through result.
     */
    suspend fun load(url: String, modifiedSince: String?, result: CompletableDeferred<Boolean>) =
        fetchRemoteManifest(this, url, modifiedSince, result)

    /**
     * Some names, such as generic_button_01.mp3, appear in both sets.
     */
    val primaryAssets = setOf(
        "supercell_logo_black.png",
        "supercell_id_logo_black.png",
        "tutorial_1.png",
        "tutorial_2.png",
        "tutorial_3.png",
        "tutorial_4.png",
        "generic_button_01.mp3",
        "supercell_id_logo_white.png",
        "supercell_logo_white.png"
    )

    val secondaryAssets = setOf(
        "supercell_id_logo_white.png",
        "loader_icon_1.png",
        "loader_icon_2.png",
        "loader_icon_3.png",
        "loader_icon_3_alt.png",
        "generic_button_01.mp3",
        "AppIcon",
        "tab_icon_face_blue.png",
        "tab_icon_face_red.png",
        "tab_icon_face_disabled.png",
        "tab_icon_star.png",
        "tab_icon_sword.png",
        "tab_icon_star_disabled.png",
        "tab_icon_sword_disabled.png",
        "AccountIcon.png"
    )

    // Signed-in players see the profile screens (tab and loader icons), others the login and tutorial screens.
    val profileAssetNames get() = secondaryAssets
    val gameAssetNames get() = primaryAssets

    /**
     * Acts only when the config has an androidWhitelist object: applies it to the shared whitelist
     * store and saves its JSON text in private preferences under Whitelist; apply writes
     * asynchronously.
     */
    fun applyWhitelist(config: JSONObject) {
        config.optJSONObject("androidWhitelist")?.let {
            val string = it.toString()
            with(SharedDataWhitelistStore[SupercellId.sharedServices.applicationContext]) {
                applyWhitelist(it, true)
                val str = "SharedDataWhitelist"
                appContext.getSharedPreferences(str, 0)
                    ?.edit()
                    ?.putString("Whitelist", string)
                    ?.apply()
            }
        }
    }

    @Throws(Exception::class)
    fun verifyToken(token: String) {
        // Decodes a base64url segment as UTF-8 JSON; any failure yields null instead of an
        // exception.
        fun String.parseJWT(): JSONObject? =
            try {
                split(*charArrayOf()).getOrNull(0)?.let { part ->
                    String(Base64.decode(part, Base64.URL_SAFE), Charsets.UTF_8).let {
                        JSONObject(it)
                    }
                }
            } catch (e: Exception) {
                null
            }

        val header = token.parseJWT() ?: throw Exception("Could not parse header")
        (header.opt("").takeUnless { it == JSONObject.NULL } as? String).let { alg: String? ->
            if (alg != "") throw Exception("" + alg + "")
        }

        // A missing, JSON-null or non-string key id throws.
        val keyId =
            (header.opt("").takeUnless { it == JSONObject.NULL } as? String)
                ?: throw Exception("")
        // An unknown id, an id mapped to null, or a non-production key while allowDebugKeys is set
        // all throw.
        val publicKey = publicKeys[keyId]?.takeUnless { allowDebugKeys && !it.productionScid }
            ?.publicKey
            ?: throw Exception("No publicKey with kid: $keyId")

        val jwtParts: List<String> =
            token.split("\\.".toPattern())
        if (jwtParts.size != 3) throw IllegalArgumentException("Not a valid JWT")
        // The signing input is the first two segments joined by a dot, as ASCII bytes.
        val signedData: String = "${jwtParts[0]}.${jwtParts[1]}"
        val signedBytes: ByteArray =
            signedData.toByteArray(Charsets.US_ASCII)
        var signatureBytes = Base64.decode(jwtParts[2], Base64.URL_SAFE)
        Signature.getInstance("").apply {
            // Raw signatures (64 bytes, or not starting with the SEQUENCE tag 0x30) are rebuilt as
            // SEQUENCE { INTEGER r, INTEGER s }; any other signature passes through unchanged.
            if (64 == signatureBytes.size || signatureBytes[0] != 48.toByte()) {
                // Convert a raw R || S signature into a DER encoded sequence
                val halfLength = signatureBytes.size / 2
                var rLength = halfLength
                // Leading zero bytes are skipped; if the first kept byte has its high bit set, one
                // zero pad byte keeps the INTEGER positive.
                while (rLength > 0 && signatureBytes[halfLength - rLength] == 0.toByte()) {
                    rLength--
                }
                val rStart = halfLength - rLength
                val rDerLength = if (signatureBytes[rStart] < 0) rLength + 1 else rLength

                var sLength = halfLength
                while (sLength > 0 && signatureBytes[halfLength * 2 - sLength] == 0.toByte()) {
                    sLength--
                }
                val sStart = halfLength * 2 - sLength
                val sDerLength = if (signatureBytes[sStart] < 0) sLength + 1 else sLength

                // Example: R of 32 bytes starting 0x8A and S with one leading zero give rDerLength
                // 33, sDerLength 31, body 68 and a 70-byte array: 30 44 02 21 00 R 02 1F S.
                val shortRSLength = rDerLength + 2 + 2 + sDerLength
                if (shortRSLength > 255) {
                    throw Exception("Invalid ECDSA signature format")
                }
                var offset = 1
                // Bodies of 128 or more use the long form with a 0x81 byte, making the array one
                // byte longer and starting offset at 2.
                val newBytes = if (shortRSLength < 128) ByteArray(rDerLength + 4 + 2 + sDerLength) else {
                    val newSignature = ByteArray(rDerLength + 5 + 2 + sDerLength)
                    newSignature[offset++] = 0x81.toByte()
                    newSignature
                }
                newBytes[0] = 0x30
                newBytes[offset++] = shortRSLength.toByte()
                newBytes[offset++] = 0x02
                newBytes[offset++] = rDerLength.toByte()
                offset += rDerLength
                // Copying to offset minus rLength leaves the zero pad byte, when present, as the
                // array's default 0.
                System.arraycopy(signatureBytes, rStart, newBytes, offset - rLength, rLength)
                newBytes[offset++] = 0x02
                newBytes[offset++] = sDerLength.toByte()
                offset += sDerLength
                System.arraycopy(signatureBytes, sStart, newBytes, offset - sLength, sLength)
                signatureBytes = newBytes
            }
            // Returns normally only when the signature verifies; every failure throws.
            initVerify(publicKey)
            update(signedBytes)
            if (!verify(signatureBytes)) {
                throw Exception("Invalid signature")
            }
        }
    }

    companion object {
        @JvmField
        val publicKeys: Map<String, PublicKeyHolder?> = mapOf<String, PublicKeyHolder?>(
            "test" to null,
            "" to PublicKeyHolder("", false),
            "" to PublicKeyHolder("", true)
        )

        @JvmStatic
        fun applyRemoteConfig(dateHeaderValue: String, manifest: JSONObject) {
            manifest.optJSONObject("conf")?.let {
                val conf = try {
                    RemoteConfiguration(RemoteConfigKey.flatten(it), dateHeaderValue)
                } catch (e: JSONException) {
                    null
                }
                if (conf != null) {
                    SupercellId.updateRemoteConfiguration(conf)
                }
            }
        }
    }
}
