/*
 * On each frame, compares the panel's height with the height seen on the last frame and asks
 * MainActivity to recompute the head size only when it changed.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import kotlin.jvm.internal.Ref

class PanelHeightListener(
        val transition: PanelTransition,
        val heightRef: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val activity = transition.activity
        val height = activity.findViewById<FrameLayout>(R.id.panel).height
        if (heightRef.element != height) {
            MainActivity.updateHeadSize(activity)
        }
        // Stored on every frame so the next frame compares against it. PanelTransition seeds it
        // with the starting height.
        heightRef.element = height
    }

}
