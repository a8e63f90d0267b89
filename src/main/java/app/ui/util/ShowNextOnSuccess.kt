/*
 * Removes a finished notification from its owner's queue, then asks the owner to show the next
 * queued one for the same activity.
 */
package app.ui.util

import android.app.Activity
import app.id.model.Notification.VisibleNotification

internal class ShowNextOnSuccess(
    private val notification: VisibleNotification,
    private val owner: NotificationQueue,
    private val activity: Activity
) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        owner.queue.remove(notification)
        owner.showNextQueued(activity)
    }
}
