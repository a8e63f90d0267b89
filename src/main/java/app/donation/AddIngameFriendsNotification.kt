/*
 * Builds the dialog view that asks the user to add in-game friends, then handles its single
 * button. Two flags are computed once at construction: whether the shared services report a login,
 * and whether any flagged in-game friend is still neither a friend nor invited (checked only when
 * a remote config switch is on). Those flags pick the layout in createView, then the heading and
 * message keys, the warning visibility, the fonts and the button label in bindView. A click
 * acknowledges the notification, logs it, opens the matching screen and dismisses the dialog.
 */
package app.donation

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.d
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.Analytics
import app.asset.setImageKey
import app.asset.setTextKey
import app.id.model.Notification
import app.sound.SoundPlayer
import app.ui.util.ArabicTextUtil
import app.ui.util.RemoteConfigKey
import app.ui.util.setTouchFeedback
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

internal class AddIngameFriendsNotification(
    dialog: NotificationDialog,
    private val addIngameFriends: Notification.AddIngameFriends
) : NotificationDialog.NotificationView(dialog, addIngameFriends) {
    /**
     * Read once when the object is built, so a login that happens while the dialog is open does
     * not change the view or the click target.
     */
    private val hasFacebookLogin = SupercellId.sharedServices.isLoggedIn()

    // True when the Facebook removal notice is enabled and some Facebook in-game friend is not yet a friend or invited.
    private val hasFacebookFriendsToAdd = if (SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED)) {
        // When the friends value or its left side is null, the elvis fallback counts every flagged
        // in-game friend as addable. Example: invites to account A, friend account B, flagged
        // in-game friends A and C; the set is {A, B}, C is missing from it, so the result is true.
        SupercellId.sharedServices.friends().value?.leftValue()?.let { friends ->
            SupercellId.ingameFriends.any { it.isFacebookFriend && !(friends.sentInvites + friends.friends).map { it.account }.toSet().contains(it.account) }
        } ?: SupercellId.ingameFriends.any { it.isFacebookFriend }
    } else {
        false
    }

    override fun createView(inflater: LayoutInflater, frameLayout: FrameLayout): View {
        // Either flag selects the logged-in layout, so a user without a login who still has
        // friends to add sees that layout too.
        val layout =
            if (hasFacebookLogin || hasFacebookFriendsToAdd) R.layout.dialog_notification_add_ingame_friends_logged_in else R.layout.dialog_notification_add_ingame_friends

        return inflater.inflate(layout, frameLayout, false)
    }

    override fun onShown() {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Add In-game Friends Notification", "show")
    }

    override fun bindView(view: View) {
        view.findViewById<ConstraintLayout>(R.id.dialogContainer).d()

        view.findViewById<ImageView>(R.id.gameIconView).setImageKey("id_logo_big.png", crossFade = true)
        view.findViewById<ImageView>(R.id.logoImageView).setImageKey("add_friends_deco.png", crossFade = true)

        val game = SupercellId.sharedServices.config.game
        // The friends flag selects the keys with the _fb suffix and the login flag chooses add
        // over connect. For example, no login with friends to add gives the connect_heading_fb and
        // connect_message_fb pair.
        val (headingLocKey, messageLocKey) = if (hasFacebookFriendsToAdd) {
            if (hasFacebookLogin) {
                "ingame_add_ingame_friends_notification_add_heading_fb" to "ingame_add_ingame_friends_notification_add_message_fb"
            } else {
                "ingame_add_ingame_friends_notification_connect_heading_fb" to "ingame_add_ingame_friends_notification_connect_message_fb"
            }
        } else {
            if (hasFacebookLogin) {
                "ingame_add_ingame_friends_notification_add_heading" to "ingame_add_ingame_friends_notification_add_message"
            } else {
                "ingame_add_ingame_friends_notification_connect_heading" to "ingame_add_ingame_friends_notification_connect_message"
            }
        }

        // Direction comes from the shared config rather than the device locale and is applied to
        // every text view below.
        val textViewsDirection = if (SupercellId.sharedServices.config.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        view.findViewById<TextView>(R.id.titleTextView).apply {
            setTextKey(headingLocKey, null)
            textDirection = textViewsDirection
        }
        view.findViewById<TextView>(R.id.messageTextView).apply {
            setTextKey(messageLocKey, null)
            textDirection = textViewsDirection
        }
        // The safe call covers layouts without this view, where findViewById returns null; the key
        // is built from the configured game value.
        view.findViewById<TextView>(R.id.warningTextView)?.apply {
            setTextKey("ingame_add_ingame_friends_notification_warning_fb_$game", null)
            visibility = if (hasFacebookFriendsToAdd) View.VISIBLE else View.GONE
            textDirection = textViewsDirection
            ArabicTextUtil.applyFont(this, R.font.supercell_text_android_md)
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.button).apply {
            ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)

            // The title is bold in both branches; only the message font and the button label
            // depend on the login flag.
            if (hasFacebookLogin) {
                view.findViewById<TextView>(R.id.titleTextView).apply {
                    ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)
                }
                view.findViewById<TextView>(R.id.messageTextView).apply {
                    ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)
                }

                setTextKey("ingame_add_ingame_friends_notification_add_btn", null)
            } else {
                view.findViewById<TextView>(R.id.titleTextView).apply {
                    ArabicTextUtil.applyFont(this, R.font.supercell_text_android_bd)
                }
                view.findViewById<TextView>(R.id.messageTextView).apply {
                    ArabicTextUtil.applyFont(this, R.font.supercell_text_android_md)
                }

                setTextKey("ingame_add_ingame_friends_notification_connect_btn", null)
            }

            val soundEffect = SoundPlayer.SoundEffect.BUTTON_01
            setTouchFeedback(0, 0)

            setOnClickListener { buttonView ->
                buttonView.isEnabled = false
                // The action string follows the same login flag that chose the button label, so
                // "add" pairs with the in-game friends screen and "connect" pairs with the connect
                // screen.
                SupercellId.sharedServices.notifications.acknowledgeNotification(if (hasFacebookLogin) "add" else "connect", addIngameFriends.gameId)
                Analytics.trackEvent(SupercellId.sharedServices.analytics, "Add In-game Friends Notification", "click")

                if (hasFacebookLogin) {
                    SupercellId.present(dialog.activity, PresentationInfo.IngameFriends)
                } else {
                    SupercellId.present(dialog.activity, PresentationInfo.Connect)
                }

                // Dismissed only after the next screen has been requested, passing this view so
                // the dialog knows which notification closed.
                dialog.dismissWithAnimation(this@AddIngameFriendsNotification)
            }
        }
    }
}
