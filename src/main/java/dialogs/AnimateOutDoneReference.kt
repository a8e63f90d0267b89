package dialogs

import com.sellerex.id.ui.BackStack

/**
 * Function object that completes the transition's head part when the animate-out has finished.
 */
class AnimateOutDoneReference(private val transition: BackStack.Transition) : () -> Unit {
    override fun invoke() {
        transition.completeHead()
    }
}
