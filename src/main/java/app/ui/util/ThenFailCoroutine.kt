/*
 * Awaits the result, turning any thrown Exception into the throwable onFailure returns.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

suspend fun <T : Any?> Deferred<T>.thenFail(onFailure: (Exception) -> Throwable): Any? {
    try {
        return await()
    } catch (e: Exception) {
        throw onFailure(e)
    }
}
