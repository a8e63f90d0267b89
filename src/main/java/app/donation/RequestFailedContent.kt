/*
 * Shows a request-failure notification inside the shared notification layout, with only an image
 * and a localized message. createView inflates the custom notification layout. bindView fills it
 * from the RequestFailed image and message keys and hides the game icon, timestamp and button.
 * onShown reports an analytics event whose name includes the message key.
 */
package app.donation

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.d
import analytics.Analytics
import app.asset.setImageKey
import app.asset.setTextKey
import app.id.model.Notification.RequestFailed
import app.ui.util.applyFont
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import kotlinx.android.synthetic.main.dialog_notification_custom.view.*

internal class RequestFailedContent(dialog: NotificationDialog, private val requestFailed: RequestFailed) : NotificationDialog.NotificationView(dialog, requestFailed) {
    override fun createView(inflater: LayoutInflater, layout: FrameLayout): View {
        // Passing false returns the inflated view without attaching it to the layout.
        return inflater.inflate(R.layout.dialog_notification_custom, layout, false)
    }

    override fun onShown() {
        Analytics.report(SupercellId.sharedServices.analyticsTracker, "Request Failed Notification ${requestFailed.messageKey}", "show")
    }

    override fun bindView(view: View) {
        view.run {
            dialogContainer.d()
            logoImageView.setImageKey(requestFailed.imageKey, true)
            messageTextView.applyFont(R.font.supercell_text_android_md)
            messageTextView.setTextKey(requestFailed.messageKey, null)
            // Direction follows the environment's RTL setting rather than the message text itself.
            this.messageTextView.textDirection = if (SupercellId.sharedServices.environment.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            gameIconView.visibility = View.GONE
            timestampTextView.visibility = View.GONE
            button.visibility = View.GONE
        }
    }
}
