/*
 * Runs when a notification's dismiss timer fires. If the notification has expired, it slides up
 * out of the window and is removed when the animation ends. If its expiry was pushed later, a new
 * timer is started for the time that is left.
 */
package app.donation

import app.donation.NotificationDialog.NotificationView
import app.ui.util.frameOnWindow
import interpolators.Interpolators
import io.sentry.android.ndk.a_2

internal object DismissTimeoutHandler : (NotificationView, Unit) -> Unit {

    override fun invoke(result: NotificationView, success: Unit) {
        // Cleared first so that the handle that just fired does not block the new timer scheduled
        // below.
        result.dismissJob = null

        if (result.expiryTime <= System.currentTimeMillis()) {
            // Time for dismissal.
            result.onDismissing()

            val dialog = result.dialog

            val view = result.view

            if (view != null) {
                view.animate()
                        .setDuration(300)
                        .setInterpolator(Interpolators.EASE_IN)
                        .translationY(-(view.frameOnWindow.bottom.toFloat()))
                        .setListener(DismissAnimatorListener(dialog, result))
                        .start()
            }
        } else {
            if (result.dismissJob == null) {
                // Not expired, schedule the next timer.
                val delayed = a_2.z(result.expiryTime - System.currentTimeMillis())

                a_2.K(delayed, result, this)

                result.dismissJob = delayed
            }
        }
    }
}
