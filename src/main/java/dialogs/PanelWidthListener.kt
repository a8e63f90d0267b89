/*
 * The width counterpart of PanelHeightListener: on each frame it recomputes the head size only
 * when the panel's width differs from the last frame's, then stores the new width.
 */
package dialogs

import android.animation.ValueAnimator
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.ui.MainActivity
import kotlin.jvm.internal.Ref

class PanelWidthListener(
        val transition: PanelTransition,
        val widthRef: Ref.IntRef
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val activity = transition.activity

        val width = activity.findViewById<FrameLayout>(R.id.panel).width
        if (widthRef.element != width) {
            MainActivity.updateHeadSize(activity)
        }
        // PanelTransition seeds this with the width at the start.
        widthRef.element = width
    }

}
