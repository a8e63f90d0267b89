/*
 * Pushes badge state: onboarding defaults to false, and the count is invites plus donations, with
 * each missing part counted as 0. For example, 2 invites and no donation data give 2.
 */
package app.ui.util

import app.profile2.NotificationBadgeData
import com.sellerex.id.SupercellId

internal object NotificationBadgeUpdater : (NotificationBadgeData?) -> Unit {
    override fun invoke(notificationBadgeData: NotificationBadgeData?) {
        SupercellId.setNotificationBadge(
            notificationBadgeData?.needsOnboarding ?: false,
            (notificationBadgeData?.receivedInvites ?: 0) + (notificationBadgeData?.receivedDonations ?: 0)
        )
    }
}
