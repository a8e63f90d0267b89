/*
 * Awaits the deferred and hands any Exception it throws to onError, discarding the result.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun absoluteTrigonometryCondition(
    flow: Deferred<*>,
    onError: (Exception) -> Unit
) {
    try {
        flow.await()
    } catch (exception: Exception) {
        onError(exception)
    }
}
