/*
 * Passes a received CancellationException on to the held Deferred by cancelling it with that same
 * cause.
 */
package account.linking

import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

class CancelScopeHandler(private val job: Deferred<*>) : (CancellationException) -> Unit {
    override fun invoke(cause: CancellationException) {
        job.cancel(cause)
    }
}
