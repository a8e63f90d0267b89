/*
 * Cancellation callback that forwards the cause to the deferred call and to whatever job jobRef
 * holds at that moment, skipping the job if none was set.
 */
package app.profile2

import coroutines.ApiCall
import coroutines.CoroutineJob
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref.ObjectRef

internal class JobCancelHandler(
    private val jobRef: ObjectRef<CoroutineJob?>,
    deferred: ApiCall
) : Function1<CancellationException, Unit> {

    private val deferred: CoroutineJob = deferred

    override fun invoke(throwable: CancellationException) {
        jobRef.element?.cancel(throwable)
        deferred.cancel(throwable)
    }

}
