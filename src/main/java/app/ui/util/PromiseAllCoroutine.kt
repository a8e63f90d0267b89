/*
 * Awaits each deferred in array order and returns the results in that same order.
 */
package app.ui.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

suspend fun CoroutineScope.promiseAllCoroutine(coroutine: Array<Deferred<Any?>>): List<Any?> {
    return coroutine.map { it.await() }
}
