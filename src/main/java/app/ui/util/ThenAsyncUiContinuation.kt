/*
 * Same awaiting chain as thenAsyncContinuation. It runs in the caller's coroutine context and
 * switches no dispatcher itself.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

internal suspend fun <RESOLVE, RESULT> thenAsyncUiContinuation(
    promise: Deferred<RESOLVE>,
    onResolve: (value: RESOLVE) -> Deferred<RESULT>,
): RESULT {
    val value = promise.await()
    val deferredResult = onResolve(value)
    return deferredResult.await()
}
