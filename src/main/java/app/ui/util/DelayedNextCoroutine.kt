/*
 * Waits the given milliseconds, then calls block and awaits its deferred result.
 */
package app.ui.util

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay

suspend fun <R> delayedNext(milliseconds: Long,
    block: Function0<Deferred<R>>): R {
    delay(milliseconds)
    return block().await()
}
