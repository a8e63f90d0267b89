/*
 * Animator listener that moves the head FrameLayout's width from startWidth toward the activity's
 * headWidth by the animator's fraction, requesting a layout on each frame; frames where headWidth
 * is null change nothing.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import kotlin.math.roundToInt

class HeadWidthUpdater(
    val animator: ValueAnimator,
    val startWidth: Int,
    val owner: PanelAnimationLauncher
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val mainActivity = owner.activity
        // Example: startWidth 100, headWidth 300 and fraction 0.25 give a width of 150.
        mainActivity.headWidth?.toInt()?.let { headWidth ->
            mainActivity.findViewById<FrameLayout>(R.id.head).layoutParams.width =
                (startWidth + (headWidth - startWidth) * animator.animatedFraction).roundToInt()
            mainActivity.findViewById<FrameLayout>(R.id.head).requestLayout()
        }
    }
}
