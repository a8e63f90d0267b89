/*
 * Shows a notification that summarizes pending friend requests, with up to three sender avatars
 * and a connect button. bindView picks the heading and message keys from hasMore and totalCount
 * and puts each sender name into a parameter map. It then starts loading the avatars into a shared
 * AvatarStackBuilder, and AvatarLoader receives the keys and parameters for the text. Dismissing,
 * clicking the notification and pressing connect each acknowledge requests.title with
 * notificationTracker and log analytics under title. Clicking the notification and pressing
 * connect both close it and present the Connect screen.
 */
package app.donation

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.d
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.Analytics
import app.id.model.Notification
import app.ui.util.AvatarStackBuilder
import app.ui.util.CircleBitmapCallback
import app.ui.util.ErrorCallbackFunction
import app.ui.util.ExtensionReceiver
import app.ui.util.PortraitLoader
import app.ui.util.ImageLoader
import app.ui.util.setArabicTypeface
import app.ui.util.setTouchFeedback
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.H
import java.lang.ref.WeakReference
import spans.SpanUtils
import app.asset.setImageKey
import app.asset.setTextKey

internal class PendingFriendRequestsNotification(
    dialog: NotificationDialog,
    val requests: Notification.FriendRequestsPending
) : NotificationDialog.NotificationView(dialog, requests) {

    /**
     * The analytics event name: "New Friend Requests Notification" when hasMore is true, otherwise
     * "Pending Friend Requests Notification".
     */
    val title = if (requests.hasMore) "New Friend Requests Notification" else "Pending Friend Requests Notification"

    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.dialog_notification_friend_requests_pending, parent, false)
    }

    override fun onShown() {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, title, "show")
    }

    /**
     * Acknowledges with the "dismiss" action, where a click uses "connect".
     */
    override fun onDismissing() {
        SupercellId.sharedServices.notificationTracker.acknowledgeNotification("dismiss", requests.title)
        Analytics.trackEvent(SupercellId.sharedServices.analytics, title, "dismiss")
    }

    override fun onNotificationClick() {
        SupercellId.sharedServices.notificationTracker.acknowledgeNotification("connect", requests.title)
        Analytics.trackEvent(SupercellId.sharedServices.analytics, title, "click")
        dialog.dismissWithAnimation(this)
        SupercellId.present(dialog.activity, PresentationInfo.Connect)
    }

    override fun bindView(view: View) {
        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        constraintLayout.d()

        val gameIconView = view.findViewById<ImageView>(R.id.gameIconView)
        gameIconView.setImageKey("AppIcon_" + SupercellId.sharedServices.configuration.game + ".png", true)

        val logoImageView = view.findViewById<ImageView>(R.id.logoImageView)
        logoImageView.setImageKey("AccountIconBig.png", true)

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.setArabicTypeface(R.font.supercell_text_android_md)
        val messageTextView2 = view.findViewById<TextView>(R.id.messageTextView)

        // Four keys, chosen first by hasMore and then by whether totalCount is above 1. For
        // example, hasMore false with totalCount 1 gives "pending_heading", and hasMore true with
        // totalCount 5 gives "new_heading_multiple". A count of 0 takes the singular key.
        val headingKey = if (requests.hasMore) {
            if (requests.totalCount > 1) "ingame_friend_requests_notification_new_heading_multiple"
            else "ingame_friend_requests_notification_new_heading"
        } else {
            if (requests.totalCount > 1) "ingame_friend_requests_notification_pending_heading_multiple"
            else "ingame_friend_requests_notification_pending_heading"
        }
        // The heading gets the count as plain text, e.g. "5".
        val headingParams = mapOf("count" to requests.totalCount.toString())

        // Counts 1 to 3 have their own keys. Any other value, including 0, uses the "multiple"
        // key.
        val messageKey = when (requests.totalCount) {
            1 -> "ingame_friend_requests_notification_message_one"
            2 -> "ingame_friend_requests_notification_message_two"
            3 -> "ingame_friend_requests_notification_message_three"
            else -> "ingame_friend_requests_notification_message_multiple"
        }

        // LinkedHashMap keeps the parameters in insertion order: name1, name2 and so on, then
        // rest_count.
        val messageParams = LinkedHashMap<String, CharSequence>()
        // One parameter is made for every request in the list, with no cap at three. For example,
        // two requests give name1 and name2. A null name becomes an empty black span.
        requests.requests.mapIndexed { index, value ->
            val name = SpannableStringBuilder()
            SpanUtils.appendWithSpans(name, value.name ?: "", arrayOf(
                ForegroundColorSpan(messageTextView2.context.getColor(R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ))
            "name" + (index + 1) to name
        }.toMap(messageParams)
        // Stored as text: totalCount 5 gives "2".
        messageParams["rest_count"] = (requests.totalCount - 3).toString()

        // Up to three avatars are loaded; the text is updated once they are available
        val images = requests.requests.take(3).map { it.image }
        // Held weakly, so slow image loads do not keep the text view alive after the notification
        // closes.
        val textViewReference = WeakReference(messageTextView2)
        val resources = messageTextView2.resources
        val onAvatarsLoaded = AvatarLoader(headingKey, textViewReference, headingParams, messageParams, messageKey)
        // One slot per avatar, all starting as null drawables with the matching loaded flag false.
        // For example, two images give [null, null] and [false, false].
        val drawables = arrayOfNulls<Drawable>(images.size)
        val loaded = drawables.map { false }.toBooleanArray()
        val avatarState = AvatarStackBuilder(drawables, loaded, onAvatarsLoaded, resources)
        // The image callbacks and PortraitLoader share avatarState, so every result lands in the
        // same arrays by index.
        val setAvatar = PortraitLoader(resources, avatarState)
        // URL images are fetched as bitmaps, and the success and error callbacks receive the slot
        // index. Avatar images pass their avatar name to setAvatar. Any other kind passes an empty
        // string, so that slot is still filled.
        images.forEachIndexed { index, image ->
            when (image) {
                is ProfileImage.Image -> ImageLoader.loadBitmap(image.url).H(ExtensionReceiver,
                    CircleBitmapCallback(index, resources, avatarState, setAvatar),
                    ErrorCallbackFunction(index, avatarState, setAvatar))
                is ProfileImage.Avatar -> setAvatar.invoke(index, image.avatarImage)
                else -> setAvatar.invoke(index, "")
            }
        }

        view.findViewById<TextView>(R.id.messageTextView).textDirection =
            if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        val connectButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton)
        connectButton.setArabicTypeface(R.font.supercell_text_android_bd)
        connectButton.setTextKey("ingame_friend_requests_notification_connect_btn", null)
        connectButton.setTouchFeedback(0, 0)
        // Connect disables itself so a double tap cannot acknowledge twice. After that it does the
        // same as a notification click.
        connectButton.setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.connectButton).isEnabled = false

            SupercellId.sharedServices.notificationTracker.acknowledgeNotification("connect", requests.title)
            Analytics.trackEvent(SupercellId.sharedServices.analytics, title, "click")
            dialog.dismissWithAnimation(this)
            SupercellId.present(dialog.activity, PresentationInfo.Connect)
        }
    }
}
