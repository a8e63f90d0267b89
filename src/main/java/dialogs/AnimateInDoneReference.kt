package dialogs

import com.sellerex.id.ui.BackStack

/**
 * Deferred call that tells the given transition its animate-in has finished, which completes its body part.
 */
internal class AnimateInDoneReference(private val transition: BackStack.Transition) : () -> Unit {

    override fun invoke() {
        transition.completeBody()
    }
}
