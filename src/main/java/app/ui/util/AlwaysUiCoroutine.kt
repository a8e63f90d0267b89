/*
 * Awaits the deferred, then runs onFailure in every case: Exceptions are swallowed, other
 * Throwables trigger onFailure and are rethrown.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal class AlwaysUiCoroutine(private val block: Deferred<*>, private val onFailure: () -> Unit) {
    suspend operator fun invoke() {
        try {
            block.await()
        } catch (e: Exception) {
            // Exceptions are swallowed; the callback below still runs.
        } catch (t: Throwable) {
            onFailure()
            throw t
        }
        onFailure()
    }
}
