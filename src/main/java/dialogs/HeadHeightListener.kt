/*
 * Per-frame listener that moves the activity's head view from a captured start height toward the
 * activity's headHeight, using the shared animator's fraction. The target is read again on each
 * frame, so a change to headHeight takes effect mid-animation. If headHeight is null on a frame,
 * the head is left untouched.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import kotlin.math.roundToInt

internal class HeadHeightListener(private val animator: ValueAnimator, private val startHeight: Int, private val activityHolder: PanelAnimationLauncher) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val activity = this.activityHolder.activity
        val weakReference = MainActivity.activityRef
        val endHeight = activity.headHeight?.toInt()
        endHeight?.let { height ->
            val layout = this.activityHolder.activity.findViewById(R.id.head) as FrameLayout
            val layoutParams = layout.layoutParams
            // Example: start 200, target 300, fraction 0.25 gives 225 before roundToInt.
            layoutParams.height = (startHeight + animator.getAnimatedFraction() * (height.toFloat() - startHeight.toFloat())).roundToInt()
            val frameLayout = this.activityHolder.activity.findViewById(R.id.head) as FrameLayout
            // Changing layoutParams alone does not remeasure the view, so a new layout pass is
            // requested each frame.
            frameLayout.requestLayout()
        }
    }
}
