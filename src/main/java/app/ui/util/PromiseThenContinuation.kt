/*
 * Awaits deferred, then returns onResolve applied to its value. await rethrows any failure.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun <RESOLVE, RESULT> thenContinuation(deferred: Deferred<RESOLVE>, onResolve: (value: RESOLVE) -> RESULT): RESULT {
    val value = deferred.await()
    return onResolve(value)
}
