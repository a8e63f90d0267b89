package app.ui.util

import app.id.model.Notification

class ConstantResultFunction(private val value: Notification.VisibleNotification) : Function1<Any?, Notification.VisibleNotification> {
    /**
     * Ignores its argument and always returns the constructor value.
     */
    override fun invoke(p1: Any?): Notification.VisibleNotification {
        return value
    }
}
