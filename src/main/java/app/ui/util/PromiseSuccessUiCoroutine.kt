/*
 * Same flow as success: await the deferred, return quietly on any exception it throws, then call
 * onSuccess with the value.
 */
package app.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun <V> CoroutineScope.successUi(
        promise: Deferred<out V>,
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
