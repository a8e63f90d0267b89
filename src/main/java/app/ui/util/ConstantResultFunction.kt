package app.ui.util

import app.id.model.Notification

class ConstantResultFunction(private val value: Notification.VisibleNotification) : Function1<List<Notification>, Notification.VisibleNotification> {
    /**
     * Ignores the list and always returns the constructor value.
     */
    override fun invoke(p1: List<Notification>): Notification.VisibleNotification {
        return value
    }
}
