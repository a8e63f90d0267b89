/*
 * Runs the action directly in the calling coroutine and returns its result, with no suspension or
 * thread switch.
 */
package app.ui.util

import kotlinx.coroutines.CoroutineScope

suspend fun <T> CoroutineScope.task(action: Function0<T>): T {
    return action.invoke()
}
