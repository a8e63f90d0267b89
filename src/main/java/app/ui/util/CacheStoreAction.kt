/*
 * Stores a finished value in a weakly held cache map as a soft reference, then hands the value to
 * the main thread to notify that key's listeners.
 */
package app.ui.util

import app.cache.ListenerRegistry
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class CacheStoreAction(
    private val cacheMapRef: WeakReference<ConcurrentHashMap<String, SoftReference<Any?>>>,
    val registry: ListenerRegistry,
    val key: String,
    private val onComplete: (Any?) -> Unit
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // If the cache map has already been collected, nothing is stored, but listeners are still
        // notified.
        cacheMapRef.get()?.set(key, SoftReference(p1))

        MainThreadUtil.runOnMain(ListenerNotifyTask(this, p1))
    }
}
