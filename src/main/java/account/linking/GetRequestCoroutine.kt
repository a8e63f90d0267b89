/*
 * Sends an HTTPS GET to baseUrl plus path and returns whatever the caller's parser reads from the
 * response body. Headers are set and the request is sent inside an async child of a
 * coroutineScope, and the caller awaits it. A 401 sent with a token raises ErrorDetailException.
 * Any other code besides 200 and 201 raises ApiErrorException. Once the await has been cancelled,
 * later failures in the child are rethrown as CancellationException, and the connection is
 * disconnected on every exit path.
 */
package account.linking

import android.net.TrafficStats
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun <T> BaseApiClient.get(path: String, parser: (InputStream) -> T): T = coroutineScope {
    // Tags sockets opened on this thread so TrafficStats counts their traffic under this tag.
    TrafficStats.setThreadStatsTag(0x2710)
    URL("$baseUrl/${path.trim('/')}").query
    // Slashes are trimmed from both ends of path, so "/me/" and "me" both give "$baseUrl/me".
    val url = URL("$baseUrl/${path.trim('/')}")
    // A plain http URL gives a connection that is not HttpsURLConnection, so the cast fails and
    // this throws IOException.
    val con = url.openConnection() as? HttpsURLConnection ?: throw IOException("Cannot open connection")
    // Set once the caller has been cancelled, so request failures are reported as cancellation
    var cancelled = false
    with(con) {
        try {
            async {
                try {
                    requestMethod = "GET"
                    connectTimeout = 60000
                    readTimeout = 60000
                    setRequestProperty("Accept-Language", CommonUtils.toAcceptLanguage(SupercellId.sharedServices.config.locale))
                    setRequestProperty("User-Agent", CommonUtils.userAgent(SupercellId.sharedServices.config))
                    BaseApiClient.getAndroidId()?.let { androidId -> setRequestProperty("X-Supercell-Device-Id", androidId) }
                    // The token is read once so the Authorization header and the 401 check below
                    // use the same value.
                    val currentToken = token
                    if (!currentToken.isNullOrEmpty()) {
                        setRequestProperty("Authorization", "Bearer $currentToken")
                    }

                    // Reading responseCode sends the request, so every header must be set above
                    // this point.
                    if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                        // A 401 becomes ErrorDetailException only when a token was sent; a 401
                        // with no token falls through to ApiErrorException.
                        if (!currentToken.isNullOrEmpty() && responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            throw ErrorDetailException(currentToken)
                        }
                        throw ApiErrorException("Wrong response code ${con.url} $responseCode", responseCode)
                    }

                    // use closes the stream whether the parser returns or throws, and the parser's
                    // result becomes the function's result.
                    inputStream.use(parser)
                } catch (ex: Exception) {
                    // The flag is only set by the outer catch once the await is cancelled, so
                    // errors caused by the teardown are reported as cancellation, with the
                    // original error kept as the cause.
                    if (cancelled) {
                        throw CancellationException().apply { initCause(ex) }
                    }
                    throw ex
                }
            }.await()
        } catch (ex: CancellationException) {
            cancelled = true
            throw ex
        } finally {
            // Runs after success, after an error response and after cancellation alike.
            disconnect()
        }
    }
}
