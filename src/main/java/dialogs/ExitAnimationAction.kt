/*
 * Callback that runRunExitTransition hands to a_2.K; invoked with the fragment, it runs
 * animateExit on that fragment's current view or fails the result when there is none.
 */
package dialogs

import kotlinx.coroutines.CompletableDeferred

class ExitAnimationAction(
    private val animation: CollapsingHeadFragment.ExitAnimation,
    private val withPush: Boolean,
    private val result: CompletableDeferred<Boolean>
) : (CollapsingHeadFragment, Any?) -> Unit
{
    // The second argument is not read.
    override fun invoke(holder: CollapsingHeadFragment, unit: Any?) {
        // Without a view there is nothing to animate, so the result fails.
        val view = holder.view
        if (view != null) {
            holder.animateExit(view, animation, withPush, result)
        } else {
            result.completeExceptionally(CollapsingHeadFragment.ViewMissingException())
        }
    }
}
