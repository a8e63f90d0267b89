/*
 * Completion callback that accepts any deferred and does nothing with it.
 */
package app.profile2

import kotlinx.coroutines.Deferred

internal object IgnoreCompletionHandler :
    Function1<Deferred<*>, Unit> {

    override fun invoke(it: Deferred<*>) {
    }
}
