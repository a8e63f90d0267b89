package app.profile2

import app.id.model.CoroutineJob
import app.id.model.JobHandle
import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException

private class CancelPropagator(private val jobHolder: Ref.ObjectRef<CoroutineJob?>, private val job: JobHandle) : (CancellationException) -> Unit {
    /**
     * Cancels the handle first, then the held job if one has been set.
     */
    override fun invoke(e: CancellationException) {
        job.cancel(e)
        jobHolder.element?.cancel(e)
    }
}
