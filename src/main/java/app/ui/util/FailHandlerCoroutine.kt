/*
 * Awaits the deferred, handing any thrown Exception to onError rather than rethrowing; other
 * Throwables propagate.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

class FailHandlerCoroutine(
    private val block: Deferred<*>,
    private val onError: (Exception) -> Unit
) {
    suspend operator fun invoke() {
        try {
            block.await()
        } catch (e: Exception) {
            onError(e)
        }
    }
}
