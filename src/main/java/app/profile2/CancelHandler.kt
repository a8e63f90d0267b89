/*
 * Cancellation callback that passes the exception to whatever deferred the shared holder contains
 * when it runs; StateLoader fills that holder, and an empty holder means nothing happens.
 */
package app.profile2

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

internal class CancelHandler(
    val holder: Ref.ObjectRef<Deferred<*>?>
) : Function1<CancellationException, Unit> {

    override fun invoke(e: CancellationException) {
        holder.element?.cancel(e)
    }

}
