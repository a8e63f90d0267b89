@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package suspend.lambda

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation bound to a coroutine context that, on its first resume, calls a suspending
 * function with a receiver and on its second resume hands back the result.
 */
internal class PairSuspendLambda(
    private val originalCompletion: Continuation<Any?>,
    private val originalContext: CoroutineContext,
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<*, *, *>?,
    private val receiver: Any?
) : ContinuationImpl(completion, context) {
    /**
     * 0 means not started, 1 means waiting for the block's result, and 2 means finished. The block
     * runs with the context passed to ContinuationImpl.
     */
    private var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // Advanced before the call so a suspended block's later resume is handled as
                // branch 1.
                label = 1
                // A failure on the first resume is rethrown and the block never runs.
                result.getOrThrow()
                (block as (Any?, Continuation<Any?>) -> Any?).invoke(receiver, this)
            }
            1 -> {
                label = 2
                // Returns the block's result, or rethrows its failure.
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
}
