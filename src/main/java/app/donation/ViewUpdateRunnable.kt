/*
 * Posted by addNotification after layout; attaches the view to its NotificationView and positions
 * it, and skips both steps if that view is already attached.
 */
package app.donation

import android.view.View
import app.donation.NotificationDialog.NotificationView

internal class ViewUpdateRunnable(
        private val notificationView: NotificationView,
        private val view: View
) : Runnable {

    override fun run() {
        if (notificationView.view != view) {
            notificationView.view = view

            notificationView.updatePosition()
        }
    }
}
