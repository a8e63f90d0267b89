/*
 * Awaits the deferred and reports the outcome to a weakly held UI object. Each callback runs only
 * if that object is still reachable, so a collected UI receives nothing. An exception from await
 * or onSuccess goes to onError.
 */
package app.ui.util

import kotlinx.coroutines.Deferred
import java.lang.ref.WeakReference

suspend fun <T> Deferred<*>.subscribe(
    ui: WeakReference<T>,
    onSuccess: Function2<T, Any?, Unit>?,
    onFinally: Function1<T, Unit>?,
    onError: Function2<T, Exception, Unit>?) {

    try {
        val data: Any? = await()

        // notify call back
        ui.get()?.let { callingObject ->
            onSuccess?.invoke(callingObject, data)
        }

    } catch (ex: Exception) {

        // notify error call back
        ui.get()?.let { callingObject ->
            onError?.invoke(callingObject, ex)
        }
    } finally {
        // always notify finally call back
        ui.get()?.let { callingObject ->
            onFinally?.invoke(callingObject)
        }
    }
}
