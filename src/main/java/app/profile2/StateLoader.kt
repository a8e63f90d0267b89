package app.profile2

import ic.h0_2
import kotlin.jvm.internal.Ref

internal class StateLoader(
    val source: StatusUpdateHandler,
    val holder: Ref.ObjectRef<h0_2<*>?>
) : Function1<Unit, h0_2<*>> {

    override fun invoke(it: Unit): h0_2<*> {
        val call = source.owner.fetchImageStatus(source.statusKey)
        // The call is stored in holder so that anything sharing the holder can reach it.
        holder.element = call
        return call
    }

}
