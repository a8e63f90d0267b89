/*
 * Moves the panel's left margin from the given start value toward the activity's left inset as the
 * animator's fraction goes from 0 to 1, requesting layout on each frame.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt
import app.ui.util.marginLayoutParams

class PanelLeftMarginAnimator(val animator: ValueAnimator, val startLeftMargin: Int, val owner: PanelAnimationLauncher) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val startValue = startLeftMargin
        // Read on every frame, so an inset that changes during the run is followed.
        val endValue = owner.activity.leftInset

        val activity = owner.activity

        val params = activity.findViewById<FrameLayout>(R.id.panel).marginLayoutParams

        // With start 0, inset 48 and fraction 0.5, the margin is 24.
        val dimension = (startValue + (endValue - startValue) * animator.animatedFraction).roundToInt()

        params?.leftMargin = dimension

        owner.activity.findViewById<FrameLayout>(R.id.panel).requestLayout()
    }

}
