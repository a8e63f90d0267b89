package b9

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** async with its defaults, as the obfuscator renamed it: a forwarder to kotlinx.coroutines. */
object c_2 {
    @JvmStatic fun <T> a(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> T, @Suppress("UNUSED_PARAMETER") defaults: Int): Deferred<T> =
        scope.async(context ?: EmptyCoroutineContext, block = block)
}
