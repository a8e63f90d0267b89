/*
 * Sets the panel's layout width by interpolating from startWidth to endWidth with the stored
 * animator's fraction, requesting layout on each frame.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

class PanelWidthAnimator(val animator: ValueAnimator, val owner: PanelAnimationLauncher, val startWidth: Int, val endWidth: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val startValue = startWidth
        val endValue = endWidth

        val activity = owner.activity

        // The fraction comes from the animator passed to the constructor, not from the update's
        // argument.
        val params = activity.findViewById<FrameLayout>(R.id.panel).layoutParams

        // With start 300, end 900 and fraction 0.25, the width is 300 + 600 × 0.25 = 450.
        val dimension = (startValue + (endValue - startValue) * animator.animatedFraction).roundToInt()

        params.width = dimension

        owner.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
    }

}
