/*
 * Awaits a deferred and passes its value to onSuccess. A failed or cancelled deferred makes it
 * return quietly without calling onSuccess.
 */
package app.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <V> CoroutineScope.success(promise: Deferred<out V>,
                                       onSuccess: Function1<V, Unit>) {
    val v = try {
        promise.await()
    } catch (e: Exception) {
        return
    }
    try {
        onSuccess.invoke(v)
    } catch (e: Exception) {
        // Errors of the callback are ignored
    }
}
