/*
 * Lets a coroutine await an animator: a cancel fails the deferred with CancellationException,
 * while a normal end hides the owner activity's body dimmer, sets the view's elevation to zero and
 * completes the deferred with true.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.sellerex.id.R
import io.sentry.android.ndk.findActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class AnimationContinuationListener(
        val view: View,
        val owner: CollapsingHeadFragment,
        val continuation: CompletableDeferred<Boolean>
) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator?) {
        continuation.completeExceptionally(CancellationException())
    }

    override fun onAnimationEnd(animation: Animator?) {
        owner.findActivity()?.findViewById<View>(R.id.body_dimmer)?.visibility = View.INVISIBLE
        view.elevation = 0f

        // Android calls onAnimationEnd after onAnimationCancel too, so the deferred may already
        // have failed and complete(true) then changes nothing.
        try {
            continuation.complete(true)
        } catch (e: IllegalStateException) {
            // ignored if the result was already set
        }
    }

}
