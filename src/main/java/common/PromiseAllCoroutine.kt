package common

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

/**
 * The coroutine body that awaits all [handles], in the form an async builder takes. Results keep
 * the handles' order; the first failure fails the whole.
 */
class PromiseAllCoroutine<T>(private val handles: Collection<Deferred<T>>) : (CoroutineScope, Continuation<List<T>>) -> Any? {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<List<T>>): Any? =
        suspend { handles.awaitAll() }.startCoroutineUninterceptedOrReturn(continuation)
}
