/*
 * Frame callback for a panel slide: the animated value is a fraction of the panel's width, applied
 * as horizontal translation, and window insets are passed down again afterwards.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

class PanelSlideListener(
    private val activityHolder: PanelTransition
) : ValueAnimator.AnimatorUpdateListener
{
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val activity = activityHolder.activity
        val panel = activity.findViewById<FrameLayout>(R.id.panel)
        val width = panel.width
        // The panel is shown only once it has a width; before layout the width is 0, so
        // translation is 0 as well. A value of 0.5 with width 600 gives translationX 300.
        if (width > 0) {
            activity.findViewById<FrameLayout>(R.id.panel).visibility = View.VISIBLE
        }

        activity.findViewById<FrameLayout>(R.id.panel).translationX =
            (animation.animatedValue as Float) * width

        // Re-apply the system window insets after moving the panel.
        val root = activity.findViewById<RootFrameLayout>(R.id.root_layout)
        root.propagateSystemWindowInsets.run()
    }
}
