/*
 * Renders a custom notification inside a NotificationDialog, with createView inflating the layout,
 * bindView filling it from the Notification.Custom fields and onShown logging a show event. A tap
 * is handled in one of two ways, chosen only by whether notification.message is null. With a
 * message, the action button's listener handles it; without one, the button is hidden and
 * onNotificationClick handles it. Either path logs the same click event, dismisses this view with
 * animation and then calls a_2.B with the activity and openButtonText.
 */
package app.donation

import analytics.Analytics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.addDropShadow
import androidx.constraintlayout.widget.ConstraintLayout
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTimeAgo
import app.id.model.Notification
import app.sound.SoundPlayer
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2

/**
 * The notification property is overridden with the narrower Custom type, so its fields are
 * reachable here without casts.
 */
internal class CustomNotificationDialog(dialog: NotificationDialog, override val notification: Notification.Custom) : NotificationDialog.NotificationView(dialog, notification) {

    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        // Passing false lets parent supply layout params while leaving it to the caller to attach
        // the returned view.
        return inflater.inflate(R.layout.dialog_notification_custom, parent, false)
    }

    override fun onShown() {
        // The event name embeds the title, so each distinct title is tracked as its own event,
        // shared by the show and click calls.
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Custom Notification ${notification.title}", "show")
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).apply {
            addDropShadow()
        }
        view.findViewById<ImageView>(R.id.gameIconView).apply {
            // When link is null, an icon key is built from the configured game, for example game
            // "x" gives "AppIcon_x.png".
            setImageKey((notification.link ?: "AppIcon_${SupercellId.sharedServices.configuration.game}.png"), true)
        }
        view.findViewById<ImageView>(R.id.logoImageView).apply {
            setImageKey(notification.dismissButtonText, true)
        }
        view.findViewById<TextView>(R.id.messageTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTextKey(notification.title)
            // Direction comes from the configured RTL flag rather than from the text content.
            textDirection = if  (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
        }
        view.findViewById<TextView>(R.id.timestampTextView).apply {
            applyFont(R.font.supercell_text_android_md)
            setTimeAgo(notification.issuedAt)
        }

        // Without a message the button is removed from layout, and taps are left to
        // onNotificationClick.
        if (notification.message == null) {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).visibility = View.GONE
        } else {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
                applyFont(R.font.supercell_text_android_bd)
                // The non-null assertion relies on the null check just above.
                setTextKey(notification.message!!)
                setTouchFeedback(soundEffect = SoundPlayer.SoundEffect.BUTTON_01)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Custom Notification ${notification.title}", "click")
                        dialog.dismissWithAnimation(this@CustomNotificationDialog)
                        a_2.B(dialog.activity, notification.openButtonText)
                    }
                })
            }
        }
    }

    /**
     * Acts only when there is no button, and plays the button sound itself because no
     * touch-feedback view takes this tap.
     */
    override fun onNotificationClick() {
        if (notification.message == null) {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Custom Notification ${notification.title}", "click")
            dialog.dismissWithAnimation(this)
            a_2.B(dialog.activity, notification.openButtonText)
        }
    }
}
