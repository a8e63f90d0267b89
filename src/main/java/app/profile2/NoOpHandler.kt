/*
 * Callback that accepts any deferred and has no effect at all.
 */
package app.profile2

import kotlinx.coroutines.Deferred

internal object NoOpHandler :
    Function1<Deferred<*>, Unit> {

    override fun invoke(it: Deferred<*>) {
    }
}
