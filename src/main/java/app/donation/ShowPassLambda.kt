/*
 * Success callback for a donation, which queues an ItemAddedToInventory notification for the donor
 * on the given activity.
 */
package app.donation

import android.app.Activity
import app.id.model.Notification.NotificationArgs
import app.id.model.Notification.VisibleNotification
import app.id.model.Notification.DonationReceived
import app.id.model.Notification.ItemAddedToInventory
import app.id.model.ShopItem
import com.sellerex.id.SupercellId

internal class ShowPassLambda(val info: DonationReceived): Function2<Activity, ShopItem, Unit> {
    override fun invoke(activity: Activity, shopItem: ShopItem) {
        // The image name comes from the donor's first application, so "x" gives "pass_x.png". An
        // empty applications list makes first() throw.
        SupercellId.sharedServices.notificationQueue.handleNotification(
                activity, ItemAddedToInventory(info.donor,
                        "pass_${info.donor.applications.first()}.png",
                        NotificationArgs(info)
                ))
    }
}
