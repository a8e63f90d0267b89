/*
 * Places the target view above the window top by the anchor's bottom edge and makes it opaque. It
 * then attaches the anchor as the notification's view and positions it, unless that view is
 * already attached.
 */
package app.donation

import android.view.View
import app.donation.NotificationDialog.NotificationView
import app.ui.util.frameOnWindow

internal class TranslateInCallback(
        private val target: View,
        private val anchor: View,
        private val notificationView: NotificationView
) : (View) -> Unit {

    override fun invoke(view: View) {
        target.translationY = -anchor.frameOnWindow.bottom.toFloat()
        target.alpha = 1.0F

        if (notificationView.view != anchor) {
            notificationView.view = anchor

            notificationView.updatePosition()
        }
    }
}
