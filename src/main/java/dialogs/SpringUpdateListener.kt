/*
 * An update listener that turns the animator's progress into an alpha value and applies it to the
 * fragment's views along with the animateIn flag.
 */
package dialogs

import android.animation.ValueAnimator
import bc.LinearInterpolation
import kotlinx.coroutines.CompletableDeferred

class SpringUpdateListener(
    val animator: ValueAnimator,
    val start: Float,
    val fragment: NavigationFragment,
    val animateIn: Boolean,
    val continuation: CompletableDeferred<Boolean>
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // animatedFraction is doubled before interpolation, and the result is clamped to the range
        // 0 to 1.
        val currentValue = LinearInterpolation.a(0F, this.start, this.animator.animatedFraction * 2F, this.start).coerceIn(0F, 1F)
        fragment.setAlphaForViews(currentValue, this.animateIn)
    }
}
