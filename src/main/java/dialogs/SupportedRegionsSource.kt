package dialogs

import app.coroutines.DefaultScope
import app.coroutines.Promise
import app.imaging.MiscUtils
import app.ui.util.PromiseAllCoroutine2

/**
 * The start transition waits on every item's transitionReady; the list is read at construction, so
 * items added later are not waited on.
 */
class SupportedRegionsSource(val items: ArrayList<CollapsingHeadFragment>) : CollapsingHeadFragment.TransitionCoordinator {

    private val job = MiscUtils.async(DefaultScope, null, PromiseAllCoroutine2(items.map { it.transitionReady }, null), 3)

    override fun getStartTransition(): Promise<*> {
        return job
    }
}
