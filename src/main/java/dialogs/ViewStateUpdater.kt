/*
 * Function object that applies the stored enter-animation state to a CollapsingHeadFragment's
 * view, doing nothing while the fragment has no view.
 */
package dialogs

class ViewStateUpdater(
    val state: CollapsingHeadFragment.EnterAnimation,
    val animated: Boolean
) : (CollapsingHeadFragment, Any?) -> Unit {
    override fun invoke(receiver: CollapsingHeadFragment, argument: Any?) {
        val view = receiver.view
        if (view != null) {
            receiver.applyEnterAnimation(view, state, animated)
        }
    }
}
