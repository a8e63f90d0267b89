package dialogs

import com.sellerex.id.ui.BackStack

/**
 * Deferred call that tells the given transition its animate-in has finished.
 */
internal class AnimateInDoneReference(private val transition: BackStack.Transition) : () -> Unit {

    override fun invoke() {
        transition.onAnimateInDone()
    }
}
