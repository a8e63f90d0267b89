/*
 * Exposes scope.async as a plain function taking an explicit context, returning the coroutine's
 * Deferred result.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext

/** The coroutine builders under their renamed name. */
object TaskBuilders {
    fun <T> startAsync(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> T): Deferred<T> =
        scope.async(context, block = block)
}
