/*
 * Lets a coroutine await an animator with no view side effects: a cancel fails the deferred with
 * CancellationException, and a normal end completes it with true.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class ContinuationListener(val continuation: CompletableDeferred<Boolean>) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator?) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationEnd(animation: Animator?) {
        // The end also follows a cancel, so the deferred may already be complete here.
        try {
            continuation.complete(true)
        } catch (e: IllegalStateException) {
            // ignored if the result was already set
        }
    }
}
