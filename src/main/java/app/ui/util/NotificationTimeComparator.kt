/*
 * Orders visible notifications by notBefore, earliest first, casting each argument to
 * VisibleNotification.
 */
package app.ui.util

import app.id.model.Notification.VisibleNotification

internal class NotificationTimeComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            (o as VisibleNotification).notBefore,
            (o1 as VisibleNotification).notBefore
        )
    }
}
