package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.concurrent.CancellationException

class CompletionAnimatorListener(
    private val owner: ShowDialogAnimation
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator?) {
        owner.continuation?.let {
            // A cancel completes the continuation with a CancellationException.
            it.completeExceptionally(CancellationException())
        }
    }

    override fun onAnimationEnd(animation: Animator?) {
        // An IllegalStateException from complete is swallowed, so animation end never throws from this
        // listener.
        try {
            owner.continuation?.let {
                it.complete(true)
            }
        } catch (ignore: IllegalStateException) {}
    }
}
