@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package suspend.lambda

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 * Continuation that, on its first resume, calls a suspending function with a receiver
 * and on its second resume hands back the result.
 */
internal class ReceiverSuspendLambda(
    private val originalCompletion: Continuation<Any?>,
    completion: Continuation<Any?>,
    private val block: Function2<*, *, *>?,
    private val receiver: Any?
) : RestrictedContinuationImpl(completion) {
    /**
     * 0 means not started, 1 means waiting for the block's result, and 2 means finished. Any later
     * resume throws.
     */
    private var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? =
        when (label) {
            0 -> {
                // Advanced before the call so a block that suspends and later resumes this
                // continuation lands in branch 1.
                label = 1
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
