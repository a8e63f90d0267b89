package app.profile2

import ic.h0_2
import kotlin.jvm.internal.Ref

internal class StateLoader(
    val source: StatusUpdateHandler,
    val holder: Ref.ObjectRef<h0_2<Void?>?>
) : Function1<Unit, h0_2<Void?>> {

    override fun invoke(it: Unit): h0_2<Void?> {
        val call = ProfileRepository.fetchImageStatus(source.owner, source.statusKey)
        // The call is stored in holder so that anything sharing the holder can reach it.
        holder.element = call
        return call
    }

}
