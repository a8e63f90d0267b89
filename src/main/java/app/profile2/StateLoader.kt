/*
 * Starts an image status fetch for the source's key, stores that call in the shared holder so
 * CancelHandler can cancel it, and returns it.
 */
package app.profile2

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred

internal class StateLoader(
    val source: StatusUpdateHandler,
    val holder: Ref.ObjectRef<Deferred<*>?>
) : Function1<Unit, Deferred<*>> {

    override fun invoke(it: Unit): Deferred<*> {
        val call = source.owner.fetchImageStatus(source.statusKey)
        holder.element = call
        return call
    }

}
