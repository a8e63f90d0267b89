package app.ui.util

import io.sentry.android.ndk.a_2
import java.io.InputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import net.rentarex.RequestCache

object ImageLoader {
    private val defaultClient = RequestCache(DecodeStreamLoader)
    val textClient = RequestCache(DecodeTextLoader)
    val rawClient = RequestCache(DecodeRawLoader)

    private object DecodeRawLoader : (String) -> Deferred<*> {
        override fun invoke(url: String): Deferred<*> {
            return a_2.M(
                loadBitmapWith(url, true) { it.readBytes() },
                TypefaceLoader(url)
            )
        }
    }

    private object DecodeTextLoader : (String) -> Deferred<*> {
        override fun invoke(url: String): Deferred<*> {
            return a_2.M(
                loadBitmapWith(url, true, StreamBitmapDecoder),
                BitmapValidator2
            )
        }
    }

    private object DecodeStreamLoader : (String) -> Deferred<*> {
        override fun invoke(url: String): Deferred<*> {
            return a_2.M(
                loadBitmapWith(url, true, BitmapStreamDecoder()),
                BitmapValidator()
            )
        }
    }

    fun loadBitmap(url: String): Deferred<*> = defaultClient.getOrFetch(url)

    /**
     * Runs in GlobalScope on Dispatchers.IO, so the load is tied to no screen lifecycle. Callers
     * must await or discard the returned Deferred.
     */
    fun <T> loadBitmapWith(
        url: String,
        gzipped: Boolean,
        transform: (InputStream) -> T
    ): Deferred<T> {
        return GlobalScope.async(Dispatchers.IO) { getData(url, gzipped, transform) }
    }
}
