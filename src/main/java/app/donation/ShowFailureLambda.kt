/*
 * Error callback for a donation, which turns an exception into a RequestFailed notification and
 * queues it for the given activity.
 */
package app.donation

import android.app.Activity
import app.id.model.Notification.NotificationArgs
import app.id.model.Notification.DonationReceived
import app.id.model.Notification.RequestFailed
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError

internal class ShowFailureLambda(val info: DonationReceived): Function2<Activity, Exception, Unit> {
    override fun invoke(activity: Activity, error: Exception) {
            // The message key comes from the normalized error. The image is the donor's
            // first-application pass, and first() throws if that list is empty.
            SupercellId.sharedServices.notificationQueue.handleNotification(
                activity, RequestFailed(NormalizedError.fromException(error).textKey,
                    "pass_${info.donor.applications.first()}.png",
                    NotificationArgs(info)
                ))
    }
}
