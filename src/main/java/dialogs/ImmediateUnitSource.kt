package dialogs

import app.coroutines.Promise
import app.util.CommonUtils

/**
 * Returns the same promise, built from Unit at construction, on every call; nothing else is waited
 * on.
 */
class ImmediateUnitSource : CollapsingHeadFragment.TransitionCoordinator {

    private val job = CommonUtils.createHolder(Unit)

    override fun getStartTransition(): Promise<*> {
        return job
    }
}
