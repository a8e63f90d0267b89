package dialogs

import com.sellerex.id.ui.BackStack

/**
 * Function object that forwards each invocation to the transition's onAnimateOutDone.
 */
class AnimateOutDoneReference(private val transition: BackStack.Transition) : () -> Unit {
    override fun invoke() {
        transition.onAnimateOutDone()
    }
}
