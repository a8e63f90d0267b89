package app.ui.util

import android.app.Activity
import app.id.model.Notification.VisibleNotification

/**
 * The next notification is always attempted, whatever the exception; only the removal depends on
 * its type.
 */
internal class ShowNextOnFailure(
    private val notification: VisibleNotification,
    private val owner: NotificationQueue,
    private val activity: Activity
) : Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        // Notifications that were not ready yet stay queued for a later attempt.
        if (p1 !is ImageLoadException) {
            owner.queue.remove(notification)
        }
        owner.showNextQueued(activity)
    }
}
