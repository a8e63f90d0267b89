/*
 * Sets the image view to the given visibility when its animation ends. A cancel does nothing here,
 * but Android still calls onAnimationEnd afterwards.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class ImageVisibilityListener(
        val view: ImageView,
        val visibility: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibility
    }

    override fun onAnimationCancel(animation: Animator) {
    }

}
