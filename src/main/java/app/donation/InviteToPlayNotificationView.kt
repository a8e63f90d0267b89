/*
 * Binds an invite-to-play notification inside the notification dialog. It shows the inviting
 * game's icon and the inviter's profile image, plus a message whose "player" parameter is the bold
 * name and whose other expressions are bold black. Showing, dismissing and clicking each report an
 * analytics event. The snooze button dismisses this view and opens a MuteInvitesDialog. The main
 * button dismisses the view and acts on the link only when one is present.
 */
package app.donation

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.addDropShadow
import androidx.constraintlayout.widget.ConstraintLayout
import app.asset.loadProfileImage
import app.asset.setImageKey
import app.asset.setTextKey
import app.asset.setTextWithParams
import app.ui.util.applyFont
import app.ui.util.setTouchFeedback
import io.sentry.android.ndk.a_2
import spans.appendStyled
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.id.model.Notification
import app.sound.SoundPlayer
import app.ui.util.FontLoader

internal class InviteToPlayNotificationView(dialog: NotificationDialog, private val inviteToPlay: Notification.InviteToPlay) : NotificationDialog.NotificationView(dialog, inviteToPlay) {

    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.dialog_notification_invite_to_play, parent, false)
    }

    override fun onShown() {
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "show")
    }

    /**
     * Dismissing the dialog counts as rejecting the invite. The server's answer is only checked
     * and is otherwise ignored.
     */
    override fun onDismissing() {
        val id = SupercellId.sharedServices.profileApi
        id.fetchSocialAccountInfo(inviteToPlay.account, "friends.rejectInviteToPlay")
        SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "dismiss")
    }

    override fun bindView(view: View) {
        val dialogContainer: ConstraintLayout = view.findViewById(R.id.dialogContainer)
        dialogContainer.addDropShadow()

        val gameIconView: ImageView = view.findViewById(R.id.gameIconView)
        // The icon key is built from the inviter's game, so game "x" maps to AppIcon_x.png.
        gameIconView.setImageKey("AppIcon_${inviteToPlay.inviter.game}.png", true)

        val friendImageView: ShapeableImageView = view.findViewById(R.id.friendImageView)
        friendImageView.loadProfileImage(inviteToPlay.inviterImage)

        val messageTextView: TextView = view.findViewById(R.id.messageTextView)
        messageTextView.applyFont(R.font.supercell_text_android_md)

        // The notification's inviteCode serves as the localization key of the message.
        val messageKey = inviteToPlay.inviteCode

        // The typeface can be null, and it is passed on unchanged to appendStyled and
        // PlayerTextBuilder.
        val boldTypeface = FontLoader.load(messageTextView.context, R.font.supercell_text_android_bd)
        // Black is the color for a known name and for every expression rendered by the replacer,
        // even when the name itself is greyed out.
        val playerColor = messageTextView.context.getColor(R.color.black)
        // Players without a known name are shown greyed out
        val color = if (inviteToPlay.name != null) playerColor else messageTextView.context.getColor(R.color.gray40)
        val playerNameString = SpannableStringBuilder().apply {
            // The name falls back to the scid, then the app account, then an empty string.
            appendStyled(inviteToPlay.name ?: inviteToPlay.account.scid ?: inviteToPlay.account.appAccount?.account ?: "", boldTypeface, color)
        }

        // Renders the text of each message expression as its own span with the given typeface and
        // color.
        class PlayerTextBuilder(private val typeface: Typeface?, private val color: Int) : (String) -> SpannableStringBuilder {
            override fun invoke(key: String): SpannableStringBuilder {
                return SpannableStringBuilder().apply {
                    appendStyled(key, typeface, color)
                }
            }
        }
        // The "player" parameter takes the prebuilt name span, and any other expression goes
        // through PlayerTextBuilder with the bold typeface and black.
        messageTextView.setTextWithParams(
                messageKey,
                params = mapOf("player" to playerNameString),
                expressionReplacer = PlayerTextBuilder(boldTypeface, playerColor)
        )
        // Text direction follows the configuration's RTL flag instead of being inferred from the
        // text content.
        messageTextView.setTextDirection(if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR)

        val snoozeButton: ImageButton = view.findViewById(R.id.snoozeButton)
        snoozeButton.setImageKey("icon_mute.png", true)
        snoozeButton.setTouchFeedback(SoundPlayer.SoundEffect.BUTTON_01)
        snoozeButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click")
            // This view is dismissed first, and then the mute dialog is shown on the same
            // activity.
            dialog.dismissWithAnimation(this)
            val muteInvitesDialog = MuteInvitesDialog(dialog.activity)
            muteInvitesDialog.show()
        }

        val button: WidthAdjustingMultilineButton = view.findViewById(R.id.button)
        button.applyFont(R.font.supercell_text_android_bd)
        // The button label is a localization key taken from inviterName, not literal text.
        button.setTextKey(inviteToPlay.inviterName, null)
        button.setTouchFeedback()
        button.setOnClickListener {
            // The local copy allows the null check to smart-cast. Without a link, a click sends no
            // event and does not dismiss.
            val link = inviteToPlay.link
            if (link != null) {
                SupercellId.sharedServices.analytics.trackEvent("Invite To Play Notification", "click")
                dialog.dismissWithAnimation(this)
                a_2.B(dialog.activity, link)
            }
        }
    }
}
