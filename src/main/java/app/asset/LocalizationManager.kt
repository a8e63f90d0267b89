/*
 * Keeps the current language's strings and the English fallback strings in memory, and tells
 * registered listeners when a key's text becomes available. updateLanguage parses both string sets
 * in the block given to updater. Its result handler swaps in the new maps and posts each pending
 * key's text on the main thread. saveLanguage writes a downloaded language file, then always
 * reloads from the same bytes.
 */
package app.asset

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.LinkedHashMap
import app.ui.util.PromiseHolder

class LocalizationManager(private val context: Context) {
    internal var currentLanguage: String? = null
    /**
     * Maps a string key to the callbacks waiting for its text. Every access in this class locks on
     * the map.
     */
    internal val pendingCallbacks = LinkedHashMap<String, MutableSet<((String) -> Unit)>?>()

    /**
     * Both maps are replaced wholesale rather than mutated, and the volatile fields let other
     * threads see each swap.
     */
    @Volatile
    internal var cache: Map<String, String> = emptyMap()

    @Volatile
    internal var defaultEnglishCache: Map<String, String> = cache

    internal val updater = PromiseHolder<UpdateLanguageResult>({ result ->
        defaultEnglishCache = result.defaultEnglishCache
        // A null localized result keeps the previous cache. That cache was already emptied if the
        // language changed.
        result.cache?.let { cache = it }
        synchronized(pendingCallbacks) {
            for ((key, callbacks) in pendingCallbacks) {
                val cachedText = cache[key]
                // Keys found in neither map are skipped and their callbacks stay registered.
                val text = cachedText ?: defaultEnglishCache[key] ?: continue
                if (callbacks.isNullOrEmpty()) continue
                val mainLooper = Looper.getMainLooper()
                // Callbacks run directly when already on the main looper. Otherwise each one is
                // posted to a Handler on it.
                if (Looper.myLooper() == mainLooper) {
                    callbacks.forEach { it(text) }
                } else {
                    // Callbacks must run on the main thread
                    val handler = Handler(mainLooper)
                    callbacks.forEach { callback -> handler.post { callback(text) } }
                }
                // Callbacks served from the English fallback stay registered for the localized text
                if (cachedText != null) {
                    // A key served only from English keeps its callbacks, so they fire again once
                    // localized text arrives.
                    callbacks.clear()
                }
            }
        }
    }, NoOpErrorHandler)

    /**
     * Resolves noBackupFilesDir/supercellid/Localizations/<language>/SupercellID.strings, or null
     * when the no-backup directory is unavailable.
     */
    private fun getLanguageFile(language: String): File? {
        val dataDir = context.noBackupFilesDir?.let { File(it, "supercellid") } ?: return null
        return File(dataDir, "Localizations/${language}/SupercellID.strings")
    }

    @Throws(IOException::class)
    fun saveLanguage(language: String, data: ByteArray): Boolean {
        val languageFile = getLanguageFile(language) ?: return false
        val parentDir = languageFile.parentFile ?: return false
        if (!parentDir.isDirectory) {
            val ok = parentDir.mkdirs()
            if (!ok) return false
        }
        // On a failed write, the partial file is deleted and the IOException is rethrown.
        return try {
            io.sentry.android.ndk.a_2.Q(languageFile, data)
            true
        } catch (e: IOException) {
            languageFile.delete()
            throw e
        } finally {
            // The finally block reloads strings from the in-memory bytes whether or not the write
            // succeeded.
            updateLanguage(data.inputStream(), language)
        }
    }

    fun updateLanguage(inputStream: InputStream?, language: String) {
        // Switching language clears the old language's strings at once, so lookups fall back to
        // English until parsing finishes.
        if (language != currentLanguage) {
            currentLanguage = language
            cache = emptyMap()
        }
        updater.bindPromise(io.sentry.android.ndk.a_2.L {
            // The parsed English map is reused once loaded, so the bundled asset is read only
            // while the fallback is still empty.
            val englishStrings = defaultEnglishCache.takeIf { it.isNotEmpty() }
                ?: context.resources.assets.open("defaultEnglish.strings").use {
                    parseStrings(it)
                }

            // A supplied stream takes precedence over the saved file. With neither, the localized
            // map is null.
            val localizedStream = inputStream ?: getLanguageFile(language)
                ?.takeIf { it.isFile }
                ?.inputStream()

            val localizedStrings = localizedStream?.use { parseStrings(it) }

            UpdateLanguageResult(englishStrings, localizedStrings)
        })
    }

    internal data class UpdateLanguageResult(
        val defaultEnglishCache: Map<String, String>,
        val cache: Map<String, String>?
    )

    internal object NoOpErrorHandler : ((Exception) -> Unit) {
        override fun invoke(e: Exception) {}
    }

    internal companion object {
        /**
         * Matches a whole line such as "greeting" = "Hello";. The key must be non-empty, while the
         * value may be empty.
         */
        val LINE_REGEX = Regex("\"(.+)\" = \"(.*)\";")

        /**
         * Skips blank and non-matching lines. For a repeated key, the later line wins.
         */
        fun parseStrings(stream: InputStream): LinkedHashMap<String, String> =
            stream.bufferedReader()
                .lineSequence()
                .filter { it.isNotBlank() }
                .mapNotNull { LINE_REGEX.matchEntire(it) }
                .filter { it.groupValues.size >= 3 }
                .associateTo(LinkedHashMap()) { matchResult ->
                    val key = matchResult.groupValues[1]
                    // Example: the value Say \"hi\"\nnow becomes Say "hi", a real newline, then
                    // now.
                    val unescapedValue = matchResult.groupValues[2]
                        .replace("\\\"", "\"")
                        .replace("\\n", "\n")
                    key to unescapedValue
                }
    }
}
