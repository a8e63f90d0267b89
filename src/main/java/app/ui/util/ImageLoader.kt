/*
 * Provides cached downloads for images and fonts, typed by what each loader yields. Every download
 * goes through loadBitmapWith, which starts a coroutine on the IO dispatcher and returns its
 * Deferred immediately. Failures stay inside that Deferred until it is awaited. Each RequestCache
 * wraps one private loader object that pairs a download with a second step through a_2.M. The
 * public getters cast whatever getOrFetch returns to a typed Deferred.
 */
package app.ui.util

import android.graphics.Bitmap
import android.graphics.Typeface
import io.sentry.android.ndk.a_2
import java.io.InputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import net.rentarex.RequestCache

object ImageLoader {
    val defaultClient = RequestCache(DecodeStreamLoader)
    val textClient = RequestCache(DecodeTextLoader)
    val rawClient = RequestCache(DecodeRawLoader)

    /**
     * Reads the whole response into a byte array, then pairs it with TypefaceLoader for the same
     * url.
     */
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

    /**
     * The cast is unchecked. A wrong type surfaces only as a ClassCastException once the awaited
     * value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadBitmap(url: String) = defaultClient.getOrFetch(url) as Deferred<Bitmap>

    /** A cache with the type of what its loader gives: [images] the backgrounds, [fonts] the typefaces. */
    class Loader<T>(private val cache: RequestCache) {
        // T must match what the wrapped cache's loader produces; nothing here checks it.
        @Suppress("UNCHECKED_CAST")
        fun load(url: String) = cache.getOrFetch(url) as Deferred<T>
    }
    val images = Loader<Bitmap>(textClient)
    val fonts = Loader<Typeface>(rawClient)

    // The names callers use.
    fun getImage(url: String) = loadBitmap(url)
    /**
     * Same call as loadBitmapWith under another name; gzipped goes to getData unchanged.
     */
    fun <T> download(url: String, gzipped: Boolean, transform: (InputStream) -> T) = loadBitmapWith(url, gzipped, transform)

    fun <T> loadBitmapWith(
        url: String,
        gzipped: Boolean,
        transform: (InputStream) -> T
    ): Deferred<T> {
        // GlobalScope binds the coroutine to no caller, so it runs to completion unless its
        // Deferred is cancelled.
        return GlobalScope.async(Dispatchers.IO) { getData(url, gzipped, transform) }
    }
}
