package dialogs

import app.imaging.MiscUtils
import common.PromiseAllCoroutine
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope

/**
 * The start transition waits on every item's exitDeferred; the list is read at construction, so
 * items added later are not waited on.
 */
class SupportedRegionsSource(val items: ArrayList<CollapsingHeadFragment>) : CollapsingHeadFragment.TransitionCoordinator {

    private val job = MiscUtils.async(GlobalScope, null, PromiseAllCoroutine(items.map { it.exitDeferred }), 3)

    override fun getStartTransition(): Deferred<*> {
        return job
    }
}
