/*
 * Slides the given view in from one full width off-screen while fading in the activity's body
 * dimmer behind it, both over 350 ms. ElevationUpdater raises the view's elevation during the
 * slide, and DimmerHideListener hides the dimmer and sets the elevation to zero after a normal
 * end.
 */
package dialogs

import android.view.View
import interpolators.Interpolators
import com.sellerex.id.R
import io.sentry.android.ndk.findActivity

class ShowPanelAction(val view: View, val owner: CollapsingHeadFragment) : (View) -> Unit {
    override fun invoke(target: View) {
        // Skipped when the owner fragment is no longer added, so no activity views are touched.
        if (owner.isAdded) {
            owner.findActivity()?.findViewById<View>(R.id.body_dimmer)?.let {
                it.visibility = View.VISIBLE
                // The dimmer is brought to the front first and the view after it, so the view ends
                // up above the dimmer.
                it.bringToFront()

                it.alpha = 0f
                it.animate().setStartDelay(0)
                        .setDuration(350)
                        .setInterpolator(Interpolators.EASE_IN_OUT)
                        .alpha(1f)
            }

            view.bringToFront()

            // In right-to-left layouts the start offset is negative, so the view enters from the
            // left.
            val sign = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
            view.translationX = view.width.toFloat() * sign

            view.alpha = 1f
            view.elevation = 0f

            view.animate().setStartDelay(0)
                    .setDuration(350)
                    .setInterpolator(Interpolators.EASE_IN_OUT)
                    .translationX(0f)
                    .setListener(DimmerHideListener(this@ShowPanelAction))
                    .setUpdateListener(ElevationUpdater(this@ShowPanelAction))
                    .start()
        }
    }
}
