/*
 * Finishes ShowPanelAction's slide by hiding the activity's body dimmer and setting the panel
 * view's elevation to zero, unless the animation was cancelled.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.sellerex.id.R
import io.sentry.android.ndk.findActivity

class DimmerHideListener(val owner: ShowPanelAction) : AnimatorListenerAdapter() {
    /**
     * Set on cancel because Android still calls onAnimationEnd afterwards. It is never reset, so
     * each instance serves one run.
     */
    var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            owner.owner.findActivity()
                    ?.findViewById<View>(R.id.body_dimmer)?.visibility = View.INVISIBLE
            owner.view.elevation = 0f
        }
    }
}
