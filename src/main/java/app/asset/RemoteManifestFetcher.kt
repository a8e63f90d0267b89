/*
 * Downloads the manifest, optionally conditional on If-Modified-Since, and completes stateObserver
 * with false for 304, true once the payload has been applied, or exceptionally when it cannot be
 * parsed. A failed signature check does not stop parsing; it only skips the whitelist.
 */
package app.asset

import android.net.TrafficStats
import app.util.Base64Decoder
import com.sellerex.id.SupercellId
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.HttpURLConnection
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

internal suspend fun fetchRemoteManifest(
    verifier: ManifestVerifier,
    configRequestUrl: String,
    modifiedSince: String?,
    stateObserver: CompletableDeferred<Boolean>
) {
    val REMOTE_CONFIG_TRAFFIC_ID = 10000
    // Tags this thread's socket traffic with 10000 for the platform's per-tag network statistics.
    TrafficStats.setThreadStatsTag(REMOTE_CONFIG_TRAFFIC_ID)

    val connection = URL(configRequestUrl).openConnection() as HttpURLConnection
    if (modifiedSince != null) {
        connection.setRequestProperty("If-Modified-Since", modifiedSince)
    }
    connection.useCaches = false

    val s = BufferedReader(InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192).use { it.readText() }
    val responseCode = connection.responseCode

    if (responseCode == 304) {
        stateObserver.complete(false)
        return
    }

    var jwtOk = true
    try {
        verifier.verifyToken(s)
    } catch (e: Exception) {
        jwtOk = false
    }

    val manifest: JSONObject? = try {
        // The payload is the second dot-separated segment of the token.
        val payload = s.split('.').getOrNull(1)
        payload?.let { base64 -> JSONObject(Base64Decoder.decode(base64)) }
    } catch (e: Exception) {
        null
    }

    if (manifest == null) {
        val e = Exception("Could not parse manifest $s")
        stateObserver.completeExceptionally(e)
        // Besides failing the deferred, the exception is rethrown to the caller of load.
        throw e
    } else {
        manifest.toString()
        // Order: localizer, then remote config with the response's Date header, then the
        // whitelist, then completion.
        SupercellId.sharedServices.localizer.parseManifest(manifest)
        val dateHeaderValue = connection.getHeaderField("Date")
        ManifestVerifier.applyRemoteConfig(dateHeaderValue, manifest)
        if (jwtOk) {
            verifier.applyWhitelist(manifest)
        }
        stateObserver.complete(true)
    }
}
