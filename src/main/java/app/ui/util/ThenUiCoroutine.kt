/*
 * Awaits the result and returns whatever onSuccess makes of it.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

suspend fun <T : Any?> Deferred<T>.thenUi(onSuccess: (result: T) -> Any?): Any? {
    return onSuccess(await())
}
