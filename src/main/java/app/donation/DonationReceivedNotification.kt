/*
 * Shows a donation notice as a separate DonationReceivedDialog instead of a view in the
 * notification stack. createView returns an empty zero-size placeholder, onShown builds and shows
 * the dialog, records a show event and acknowledges the message, and onDismissing forwards
 * dismissal to that dialog. When the dialog closes, its listener drops the reference, removes this
 * entry from the parent NotificationDialog and acknowledges a dismiss.
 */
package app.donation

import android.content.DialogInterface
import analytics.Analytics
import app.id.model.Notification
import com.sellerex.id.SupercellId

class DonationReceivedNotification(dialog : NotificationDialog, val donationReceived : Notification.DonationReceived) : NotificationDialog.NotificationView(dialog, donationReceived) {

    class DonationDismissListener(private val dialogView : DonationReceivedDialog, private val notification: DonationReceivedNotification) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog : DialogInterface?) {
            // Cleared first so a later onDismissing has no dialog left to dismiss.
            notification.donationDialog = null
            notification.dialog.removeNotification(notification)
            SupercellId.sharedServices.notificationApi.acknowledgeNotification("dismiss", notification.donationReceived.message)
        }
    }

    var donationDialog : DonationReceivedDialog? = null

    override fun bindView(view : android.view.View) {}

    override fun createView(inflater: android.view.LayoutInflater, parent: android.widget.FrameLayout) : android.view.View {
        val view = android.view.View(parent.context)
        view.layoutParams = android.view.ViewGroup.LayoutParams(0, 0)
        return view
    }

    override fun onDismissing() {
        donationDialog?.dismissWithAnimation()
    }

    override fun onShown() {
        val dialogView = DonationReceivedDialog(this.dialog, this.donationReceived)
        dialogView.setOnDismissListener(DonationDismissListener(dialogView, this))
        dialogView.show()
        this.donationDialog = dialogView
        val tracker = SupercellId.sharedServices.tracker
        Analytics.trackEvent(tracker, "Donation Received Notification", "show")
        SupercellId.sharedServices.notificationApi.acknowledgeNotification("show", donationReceived.message)
    }
}
