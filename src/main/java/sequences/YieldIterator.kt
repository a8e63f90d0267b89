package sequences

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * An [Iterator] whose values are produced by [producer], code that calls [yieldValue]. The
 * producer first runs on the first hasNext.
 */
internal class YieldIterator<T>(producer: suspend SequenceScope<T>.() -> Unit) : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {

    private var nextValue : T?                           = null
    private var state     : Int                          = /* NO VALUE YET */ 0
    private var continuation : Continuation<Unit>? = producer.createCoroutineUnintercepted(this, this)

    /**
     * Stores the value and parks the producing code's continuation, so hasNext can resume it
     * later.
     */
    override suspend fun yieldValue (value : T) {
        nextValue    = value
        state        = /* VALUE READY */ 3
        return suspendCoroutineUninterceptedOrReturn { step ->
            continuation = step
            COROUTINE_SUSPENDED
        }
    }

    private fun stateException () = when (state) {
        4    -> NoSuchElementException()
        5    -> IllegalStateException("Iterator has failed.")
        else -> IllegalStateException("Unexpected state of the iterator: $state")
    }

    /**
     * Runs the producer until it yields (state 3) or finishes (state 4). If it throws, state stays
     * 5, and later calls throw IllegalStateException.
     */
    override fun hasNext () : Boolean {
        while (true) {
            when (state) {
                /* no value yet */ 0 -> { }
                /* exhausted */ 4                -> return false
                1                                   -> throw  NullPointerException()
                /* value ready */ 2, 3             -> return true
                else                                -> throw  stateException()
            }
            // stays failed unless the resumed code yields a value or finishes
            state = /* failed */ 5
            val step = continuation ?: throw NullPointerException()
            continuation = null
            step.resume(Unit)
        }
    }

    /**
     * In state 0, hasNext runs the producer first, and the recursive call then returns the value
     * it yielded.
     */
    override fun next () : T {
        when (state) {
            /* no value yet */ 0, 1 -> {
                if (!hasNext()) throw NoSuchElementException()
                return next()
            }
            2    -> { state = 1; throw NullPointerException() }
            /* value ready */ 3    -> { state = 0; val value = nextValue; nextValue = null; @Suppress("UNCHECKED_CAST")
                                                                                                     return value as T }
            else                  -> throw stateException()
        }
    }

    /**
     * Called when the producing code ends. A thrown exception propagates out of hasNext with state
     * left at 5.
     */
    override fun resumeWith (result: Result<Unit>) {
        result.getOrThrow() // just rethrow exception if it is there
        state = /* exhausted */ 4
    }

    /**
     * With no interceptor, the producer runs on the thread that calls hasNext.
     */
    override val context : CoroutineContext
        get () = EmptyCoroutineContext

}
