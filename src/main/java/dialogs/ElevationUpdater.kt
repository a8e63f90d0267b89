/*
 * Raises the ShowPanelAction view's elevation from 0 to 8 as the fraction goes from 0 to 1, so
 * halfway gives 4.
 */
package dialogs

import android.animation.ValueAnimator

class ElevationUpdater(owner: ShowPanelAction) : ValueAnimator.AnimatorUpdateListener {
    val owner = owner

    override fun onAnimationUpdate(animator: ValueAnimator) {
        owner.view.elevation = animator.animatedFraction * 8f
    }
}
