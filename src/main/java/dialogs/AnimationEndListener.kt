/*
 * Lets a coroutine await an Android animation: ending completes the deferred with true, and
 * cancelling fails it with a CancellationException.
 */
package dialogs

import android.animation.Animator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class AnimationEndListener(
    val continuation: CompletableDeferred<Boolean>
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator?) {
        // ignore
    }

    override fun onAnimationEnd(animation: Animator?) {
        // If the deferred has already finished, for example after a cancel, this completion leaves
        // the earlier result unchanged.
        try {
            continuation.complete(true)
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationRepeat(animation: Animator?) {
        // ignore
    }
}
