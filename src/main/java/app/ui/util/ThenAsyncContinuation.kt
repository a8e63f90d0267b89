/*
 * Chains two deferreds. It awaits the first, passes its value to onResolve, then awaits and
 * returns the deferred that onResolve gives.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun <RESOLVE, RESULT> thenAsyncContinuation(deferred: Deferred<RESOLVE>, onResolve: (value: RESOLVE) -> Deferred<RESULT>): RESULT {
    val value = deferred.await()
    val deferredResult = onResolve(value)
    return deferredResult.await()
}
