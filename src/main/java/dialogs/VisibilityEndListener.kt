/*
 * Sets the view to the given visibility when its animation ends. A cancel adds nothing here, and
 * Android still calls onAnimationEnd afterwards.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class VisibilityEndListener(val view: View, val visibility: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibility
    }

    override fun onAnimationCancel(animation: Animator) {
    }
}
