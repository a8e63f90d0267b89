/*
 * Binds an item-added-to-inventory notification into the custom notification layout. It shows the
 * item's image and a localized message whose key is built from the item type and its first
 * application, and it hides the game icon, timestamp and button. The name of the show analytics
 * event includes the item type. ItemAddedTextBuilder renders expressions in the message bold and
 * black.
 */
package app.donation

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.addDropShadow
import androidx.constraintlayout.widget.ConstraintLayout
import app.asset.setImageKey
import app.asset.setTextKeyWithReplacements
import app.ui.util.applyFont
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.id.model.Notification
import app.ui.util.FontLoader
import app.ui.util.TypefaceSpan
import spans.appendSpans
import java.util.Locale

internal class ItemAddedNotificationView(dialog: NotificationDialog, private val itemAdded: Notification.ItemAddedToInventory) : NotificationDialog.NotificationView(dialog, itemAdded) {

    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Item Added Notification ${itemAdded.item.type.name}", "show")
    }

    override fun bindView(view: View) {
        val dialogContainer: ConstraintLayout = view.findViewById(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val logoImageView: ImageView = view.findViewById(R.id.logoImageView)
        logoImageView.setImageKey(itemAdded.imageKey, true)

        val messageTextView: TextView = view.findViewById(R.id.messageTextView)
        messageTextView.applyFont(R.font.supercell_text_android_md)
        messageTextView.setTextKeyWithReplacements(
                "ingame_donation_received_notification_message_accepted_${itemAdded.item.type.name.lowercase(Locale.ENGLISH)}_${itemAdded.item.applications.first().toLowerCase(Locale.ENGLISH)}",
                expressionReplacer = ItemAddedTextBuilder(view)
        )
        messageTextView.setTextDirection(if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR)

        val gameIconView: ImageView = view.findViewById(R.id.gameIconView)
        // The custom layout also holds a game icon, a timestamp and a button, none of which this
        // notification uses, so each is hidden.
        gameIconView.visibility = View.GONE

        val timestampTextView: TextView = view.findViewById(R.id.timestampTextView)
        timestampTextView.visibility = View.GONE

        val button: WidthAdjustingMultilineButton = view.findViewById(R.id.button)
        button.visibility = View.GONE
    }

    /**
     * Wraps the text of each expression in bold typeface and black color spans. The font is loaded
     * again on every call, and the !! throws if FontLoader.load returns null.
     */
    private class ItemAddedTextBuilder(private val view: View) : (String) -> SpannableStringBuilder {
        override fun invoke(key: String): SpannableStringBuilder {
            return SpannableStringBuilder().apply {
                appendSpans(key,
                        TypefaceSpan(FontLoader.load(view.context, R.font.supercell_text_android_bd)!!) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        ForegroundColorSpan(view.context.getColor(R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }
}
