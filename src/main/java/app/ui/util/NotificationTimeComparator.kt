package app.ui.util

import app.id.model.Notification.VisibleNotification
import com.android.billingclient.api.d0_2

internal class NotificationTimeComparator<T> : Comparator<T> {
    /**
     * Compares only notBefore. Elements that are not VisibleNotification throw ClassCastException.
     */
    override fun compare(o: T, o1: T): Int {
        return d0_2.b(
            (o as VisibleNotification).notBefore,
            (o1 as VisibleNotification).notBefore
        )
    }
}
