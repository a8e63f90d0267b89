/*
 * Transition coordinator whose start transition is a Deferred holder created once from Unit.
 */
package dialogs

import app.util.CommonUtils
import kotlinx.coroutines.Deferred

class ImmediateUnitSource : CollapsingHeadFragment.TransitionCoordinator {

    private val job = CommonUtils.createHolder(Unit)

    override fun getStartTransition(): Deferred<*> {
        return job
    }
}
