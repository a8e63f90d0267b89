/*
 * Bridges an animator to a CompletableDeferred: a normal end completes it with true, and a cancel
 * completes it exceptionally with a CancellationException, which marks it cancelled.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class DeferredAnimationListener(private val completion: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        try {
            completion.complete(true)
        } catch (ex: IllegalStateException) {
            // Ignored.
        }
    }

    /**
     * Android also calls onAnimationEnd after a cancel, and the later complete(true) then leaves
     * the deferred cancelled.
     */
    override fun onAnimationCancel(animation: Animator?) {
        completion.completeExceptionally(CancellationException())
    }
}
