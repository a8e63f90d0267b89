/*
 * Per-frame listener that moves the panel's top margin from a captured start toward the activity's
 * topInset. It also moves the backdrop corner radius from startScale toward headTopOffset, both at
 * the shared animator's fraction. Both targets are read again on each frame, and the radius still
 * animates when the panel has no margin parameters.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import app.ui.util.ViewExtensions
import com.sellerex.id.R
import kotlin.math.roundToInt

internal class PanelTopMarginListener(private val animator: ValueAnimator, private val startTopMargin: Int, private val startScale: Float, private val activityHolder: PanelAnimationLauncher) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val activity = this.activityHolder.activity
        val container = activity.findViewById(R.id.panel) as FrameLayout
        // Example: start 100, inset 40, fraction 0.5 gives 70 before roundToInt.
        ViewExtensions.getMarginLayoutParams(container)?.let { marginLayoutParams ->
            marginLayoutParams.topMargin = (startTopMargin + animator.animatedFraction * (activity.topInset.toFloat() - startTopMargin.toFloat())).roundToInt()
        }
        val backdrop = activity.backgroundDrawable
        // startScale is the starting corner radius. For example, a start of 0 with headTopOffset
        // 24 at fraction 0.5 gives 12.
        backdrop.setCornerRadius(startScale + animator.getAnimatedFraction() * (activity.headTopOffset.toFloat() - startScale))
        val layout = activity.findViewById(R.id.panel) as FrameLayout
        // A layout pass is requested so the new margin is applied on this frame.
        layout.requestLayout()
    }
}
