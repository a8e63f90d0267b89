/*
 * Animator listener that dismisses the given error dialog when the animation it is attached to
 * ends.
 */
package error.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DismissOnAnimationEnd(
    private val dialog: ErrorDialog
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        dialog.dismiss()
    }
}
