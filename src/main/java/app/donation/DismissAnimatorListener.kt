/*
 * Removes the given notification from its dialog as soon as a view animation ends, so that a
 * finished dismiss animation frees the notification's place in the stack.
 */
package app.donation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.donation.NotificationDialog.NotificationView

internal class DismissAnimatorListener(
        private val dialog: NotificationDialog,
        private val notificationView: NotificationView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        dialog.removeNotification(notificationView)
    }
}
