/*
 * Opens an HTTP connection to a URL, tags this thread's traffic for network statistics, and passes
 * the response stream to block, closing it afterwards.
 */
package app.ui.util

import android.net.TrafficStats
import java.io.InputStream
import java.net.URL
import java.net.HttpURLConnection

internal fun <T> getData(url: String, useCaches: Boolean, block: (InputStream) -> T): T {
    TrafficStats.setThreadStatsTag(10000)
    val connection: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
    connection.useCaches = useCaches
    return connection.inputStream.use(block)
}
