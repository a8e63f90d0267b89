/*
 * Awaits the deferred and feeds the result to onSuccess. An exception from either await or
 * onSuccess goes to onError, and onFinally runs last.
 */
package app.ui.util

import kotlinx.coroutines.Deferred

suspend fun <T> Deferred<T?>.subscribe(
    onSuccess: Function1<T?, Any?>,
    onFinally: Function0<Unit>?,
    onError: Function1<Exception, Any>
) {
    try {
        onSuccess(await())
    } catch (ex: Exception) {
        onError(ex)
    } finally {
        onFinally?.invoke()
    }
}
