package app.ui.util

import android.view.View
import interpolators.Interpolators

/**
 * Scales a view from its current scale up to full size, overshooting a little at the end.
 */
internal class ScaleInRunnable(private val view: View) : Runnable {
    override fun run() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT).start()
    }
}
