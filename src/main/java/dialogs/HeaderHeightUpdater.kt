/*
 * Grows the head container from the panel's height toward the stored head height as the animated
 * value rises from 0 to 1. The body's bottom margin is set to whatever height the head has not yet
 * reached.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt
import app.ui.util.marginLayoutParams

class HeaderHeightUpdater(val animator: ValueAnimator, val transition: PanelTransition) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val activity = transition.activity

        // With no recorded head height, nothing changes on this frame.
        val headHeight = activity.headHeight ?: return
        val headViewsHeight = headHeight.toInt()

        val minDimension = activity.findViewById<FrameLayout>(R.id.panel).height

        // Linear blend: with panel 400, head 1000 and value 0.25, the result is 400 + 600 × 0.25 =
        // 550.
        val dimension = (minDimension + (headViewsHeight - minDimension) * (animator.animatedValue as Float)).roundToInt()

        activity.findViewById<FrameLayout>(R.id.head).layoutParams.height = dimension
        activity.findViewById<FrameLayout>(R.id.head).requestLayout()

        val bodyLayoutParams = activity.findViewById<FrameLayout>(R.id.body).marginLayoutParams
        // At 550 the margin is 450, and it falls to 0 once the head reaches full height.
        bodyLayoutParams?.bottomMargin = (headViewsHeight - dimension)
        activity.findViewById<FrameLayout>(R.id.body).requestLayout()
    }

}
