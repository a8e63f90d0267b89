/*
 * On each frame, shifts the panel down by the animated value times its height, then reruns the
 * root layout's inset propagation.
 */
package dialogs

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import com.sellerex.id.R
import com.sellerex.id.view.RootFrameLayout

class PanelTranslateListener(val transition: PanelTransition) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val panel = transition.activity.findViewById<FrameLayout>(R.id.panel)
        val height = panel.height
        // Visibility is left unchanged until the panel has a measured height.
        if (height > 0) {
            panel.visibility = View.VISIBLE
        }

        // A value of 0.5 with height 800 shifts the panel down 400 px, and a value of 0 puts it in
        // place.
        transition.activity.findViewById<FrameLayout>(R.id.panel).translationY = (animation?.animatedValue as Float) * height
        transition.activity.findViewById<RootFrameLayout>(R.id.root_layout).propagateSystemWindowInsets.run()
    }
}
