/*
 * Forwards each animation frame's value to the fragment's view alpha; the animator must produce
 * Float values or the cast fails.
 */
package dialogs

import android.animation.ValueAnimator

class ValueAnimatorListener(
    private val animator: ValueAnimator,
    private val owner: ShowDialogAnimation
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.fragment.setAlphaForViews(animator.animatedValue as Float, owner.animateIn)
    }
}
