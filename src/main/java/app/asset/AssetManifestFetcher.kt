/*
 * Downloads a dot-separated token over HTTPS with caching turned off and decodes its second
 * segment from Base64 into a JSON manifest. Parsing comes first: a missing or unparsable segment
 * throws with the raw response, and the token is then never verified. After parsing, the whole
 * token is checked by the client. The manifest is then stored in the shared asset manifest and
 * applied together with the response's Date header. Last, the client's whitelist is updated from
 * it.
 */
package app.asset

import android.net.TrafficStats
import app.util.Base64Decoder
import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal class AssetManifestFetcher(
    private val client: RemoteAssetClient,
    private val url: String
) {
    fun fetchManifest() {
        TrafficStats.setThreadStatsTag(10000)
        (URL(url).openConnection() as HttpsURLConnection).run {
            useCaches = false
            var result = inputStream.bufferedReader().use { it.readText() }
            var manifest: JSONObject? = null;

            // The manifest is the second dot-separated segment of the response
            try {
                // For a response "a.b.c" the payload is "b". A response with no dot gives null,
                // and the manifest stays null.
                val payload = result.split('.').getOrNull(1)
                if (payload != null) {
                    manifest = JSONObject(Base64Decoder.decode(payload))
                }
            } catch (ignored: Exception) {
            }

            // Both a missing segment and any decode or JSON failure end up here, because the empty
            // catch leaves manifest null.
            if (manifest == null) {
                throw Exception("Could not parse manifest $result")
            }

            client.verifyToken(result)

            manifest.toString()
            SupercellId.sharedServices.assetManifest.update(manifest)

            val remoteVersion: String = getHeaderField("Date")
            ManifestVerifier.applyRemoteConfig(remoteVersion, manifest)
            client.applyWhitelist(manifest)
        }
    }
}
