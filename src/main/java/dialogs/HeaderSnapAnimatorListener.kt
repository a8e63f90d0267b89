/*
 * Frame callback for the animation that snapHeader starts: each frame writes the animated
 * translation to the fragment's offset and the header view, then blends alpha from the start value
 * to the target.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.View
import interpolators.Interpolators

class HeaderSnapAnimatorListener(
    private val valueAnimator: ValueAnimator,
    private val fragment: CollapsingHeadFragment,
    private val view: View,
    private val from: Float,
    private val to: Float
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        valueAnimator.duration = 200L
        valueAnimator.interpolator = Interpolators.EASE_IN_OUT
        fragment.toolbarTranslationY = animation.animatedValue as Float
        view.translationY = fragment.toolbarTranslationY
        // For example, from 0.2 to 1 at fraction 0.5 gives 0.2 + 0.8 × 0.5 = 0.6.
        fragment.setHeaderAlpha(from + ((to - from) * animation.animatedFraction))
    }
}
