/*
 * Each call cancels the held Deferred with the given cause, passing a cancellation from elsewhere
 * on to that job.
 */
package account.linking

import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

class CancelJobHandler(private val job: Deferred<*>) : (CancellationException) -> Unit {
    override fun invoke(cause: CancellationException) {
        job.cancel(cause)
    }
}
