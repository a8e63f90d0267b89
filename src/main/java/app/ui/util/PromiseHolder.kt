/*
 * Delivers the outcome of a deferred computation to fixed success and failure callbacks.
 * bindPromise records the deferred in promise and registers handlers for it through H. Each
 * handler compares the recorded deferred with its own, so binding a new one silences the handlers
 * of the old. startWithDelay runs the block in a GlobalScope coroutine after a 500 ms wait and
 * binds that coroutine.
 */
package app.ui.util

import io.sentry.android.ndk.H
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

class PromiseHolder<V: Any>(val onSuccess: Function1<V, Unit>,
                            val onFail: Function1<Exception, Unit>) {

    fun startWithDelay(block: Function0<Deferred<V>>) {
        bindPromise(GlobalScope.async {
            // The wait runs inside the new coroutine, so startWithDelay returns at once.
            delay(500L)
            block.invoke().await()
        })
    }

    fun bindPromise(promise: Deferred<out V>) {
        // Recorded before H is called, so a handler that runs at once already finds this deferred
        // current.
        this.promise = promise
        @Suppress("UNCHECKED_CAST")
        promise.H(this as PromiseHolder<Any>, SuccessHandler(promise), FailureHandler(promise))
    }

    var promise: Deferred<out V>? = null

    // Only the most recently bound promise reaches the callbacks
    class SuccessHandler(val promise: Deferred<*>): Function2<PromiseHolder<Any>, Any, Unit> {

        override operator fun invoke(owner: PromiseHolder<Any>, result: Any) {
            if (owner.promise == promise) {
                owner.onSuccess.invoke(result)
            }
        }

    }

    class FailureHandler(val promise: Deferred<*>): Function2<PromiseHolder<Any>, Exception, Unit> {

        override operator fun invoke(owner: PromiseHolder<Any>, error: Exception) {
            if (owner.promise == promise) {
                owner.onFail.invoke(error)
            }
        }

    }

}
