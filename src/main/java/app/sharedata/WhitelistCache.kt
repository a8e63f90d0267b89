package app.sharedata

import kotlinx.coroutines.CompletableDeferred
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

object WhitelistCache {

    /**
     * Request key, then app package, maps to a pending result. Soft references let results that no
     * one holds be collected.
     */
    internal val cache = ConcurrentHashMap<String, ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>>()

    // Returns the pending result for the given app under the request key, creating it if missing or collected.
    operator fun get(key: String, app: String): CompletableDeferred<String> {
        val apps = cache.getOrPut(key) { ConcurrentHashMap<String, SoftReference<CompletableDeferred<String>>>() }
        synchronized(apps) {
            return apps[app]?.get()
                ?: CompletableDeferred<String>().also { apps[app] = SoftReference(it) }
        }
    }

    fun clear(key: String) {
        // Drops every pending result for the key, so later get calls create fresh ones.
        cache.remove(key)?.clear()
    }
}
