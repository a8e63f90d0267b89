package app.profile2

import ic.g0_2
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal class CancelHandler(
    val holder: Ref.ObjectRef<g0_2<*>?>
) : Function1<CancellationException, Unit> {

    override fun invoke(e: CancellationException) {
        // If holder is still empty, the cancellation is ignored.
        holder.element?.cancel(e)
    }

}
