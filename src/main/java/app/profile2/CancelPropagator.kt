/*
 * Forwards one cancellation to two jobs: the fixed job first, then whichever job the holder refers
 * to when invoked, if any.
 */
package app.profile2

import coroutines.CoroutineJob
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

class CancelPropagator(private val jobHolder: Ref.ObjectRef<CoroutineJob?>, private val job: CoroutineJob) : (CancellationException) -> Unit {
    override fun invoke(e: CancellationException) {
        job.cancel(e)
        jobHolder.element?.cancel(e)
    }
}
