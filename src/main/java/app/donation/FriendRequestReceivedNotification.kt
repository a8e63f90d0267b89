/*
 * Shows an in-game notification for one received friend request, with reject, accept and OK
 * buttons. createView inflates the layout, and bindView fills in the game icon, the sender's
 * portrait and a message with the sender name in bold black, then wires the buttons. If the
 * request already carries a result, bindView hands it to showResult, which replaces the text,
 * swaps the reject and accept buttons for OK and schedules a DismissTask. Every analytics event
 * here uses the same event name, with "show" or "click" as the action.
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
import androidx.appcompat.widget.d
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.Analytics
import app.id.model.Notification
import app.id.model.PublicProfile
import app.ui.util.CustomTypefaceSpan
import app.ui.util.Either
import app.ui.util.setArabicTypeface
import app.ui.util.setTouchFeedback
import app.util.CommonUtils
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import com.sellerex.id.view.WidthAdjustingMultilineButton
import app.ui.util.FontLoader
import io.sentry.android.ndk.H
import java.lang.ref.WeakReference
import spans.SpanUtils
import app.asset.loadProfileImage
import app.asset.setTextKey
import app.asset.setImageKey
import app.asset.setTextKeyWithReplacements
import kotlinx.coroutines.CompletableDeferred

class FriendRequestReceivedNotification(
    dialog: NotificationDialog,
    val request: Notification.FriendRequestCreated
) : NotificationDialog.NotificationView(dialog, request) {

    /**
     * Computed once in init and reused by bindView and showResult, so both messages show the same
     * name.
     */
    val senderName: String
    /**
     * Set to true when accept is pressed. Nothing in this class sets it back to false.
     */
    var accepted = false

    init {
        // The name falls back from the request name to the scid, then the app account, and is
        // empty if all are null.
        val name = request.name ?: request.account.scid ?: request.account.appAccount?.account
        senderName = name ?: ""
    }

    override fun createView(inflater: LayoutInflater, parent: FrameLayout): View {
        return inflater.inflate(R.layout.dialog_notification_friend_request_received, parent, false)
    }

    override fun onShown() {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Friend Request Received Notification", "show")
    }

    /**
     * Closes this notification first, then opens the sender's public profile from the request's
     * account, name and image; the other two arguments are null.
     */
    override fun onNotificationClick() {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "Friend Request Received Notification", "click")
        dialog.dismissWithAnimation(this)
        SupercellId.present(dialog.activity, PresentationInfo.PublicProfile(null, request.account, request.name, request.image, null))
    }

    override fun bindView(view: View) {
        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.dialogContainer)
        constraintLayout.d()

        val gameIconView = view.findViewById<ImageView>(R.id.gameIconView)
        // The asset key is built from the configured game name, so a game named "abc" loads
        // "AppIcon_abc.png".
        gameIconView.setImageKey("AppIcon_" + SupercellId.sharedServices.configuration.game + ".png", true)

        val friendImageView = view.findViewById<ShapeableImageView>(R.id.friendImageView)
        friendImageView.loadProfileImage(request.image)

        val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
        messageTextView.setArabicTypeface(R.font.supercell_text_android_md)
        val messageTextView2 = view.findViewById<TextView>(R.id.messageTextView)
        val playerName = SpannableStringBuilder()
        // The !! throws a NullPointerException if the font does not load, so binding fails instead
        // of falling back to another font.
        val boldTypeface = FontLoader.load(view.context, R.font.supercell_text_android_bd)!!
        // Both spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text added right next to the name does not
        // pick up the bold face or the black colour. An empty senderName adds an empty span.
        SpanUtils.appendWithSpans(playerName, senderName, arrayOf(
            CustomTypefaceSpan(boldTypeface) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            ForegroundColorSpan(view.context.getColor(R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        ))
        val param = "player" to playerName
        // The styled name is passed under the "player" key, so the localized message keeps the
        // name's bold styling.
        messageTextView2.setTextKeyWithReplacements("ingame_friend_request_received_notification_message", arrayOf(param), null)
        // The direction comes from the configured RTL flag, not from the device locale.
        messageTextView2.textDirection = if (SupercellId.sharedServices.configuration.isRTL) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR

        val rejectButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton)
        rejectButton.setArabicTypeface(R.font.supercell_text_android_bd)
        rejectButton.setTextKey("ingame_friend_request_received_notification_reject_btn", null)
        rejectButton.setTouchFeedback(0, 0)
        // Both buttons are disabled before any other step, so a second tap cannot send a second
        // reject or mix reject with accept.
        rejectButton.setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false

            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Friend Request Received Notification", "click")
            dialog.dismissWithAnimation(this)
            // The reject call is made after dismissal, and no result handler is attached to it
            // here.
            SupercellId.sharedServices.friendRequestApi().rejectRequest(request.account)
        }

        val acceptButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton)
        acceptButton.setArabicTypeface(R.font.supercell_text_android_bd)
        acceptButton.setTextKey("ingame_friend_request_received_notification_accept_btn", null)
        acceptButton.setTouchFeedback(0, 0)
        acceptButton.setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).isEnabled = false

            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Friend Request Received Notification", "click")
            accepted = true
            // The delayed task gets only a weak reference, so a pending timer does not keep a
            // closed notification in memory.
            val ref = WeakReference(this)

            // One deferred is shared by the delayed task and all four result handlers.
            val newJid = CompletableDeferred<Boolean>()
            // Runs after 1000 ms. If the view is null, nothing is posted.
            this.view?.postDelayed(CancellationTask(newJid, ref), 1000)

            val acceptRequest = SupercellId.sharedServices.friendRequestApi().acceptRequest(request.account)
            // The result handlers are attached twice: once with this notification and once with
            // the dialog's activity. The activity pair also receives the request.
            acceptRequest.H(this, SuccessResultHandler(newJid), FailureResultHandler(newJid))
            val notification = request
            acceptRequest.H(dialog.activity, ActivitySuccessHandler(newJid, notification), ActivityFailureHandler(newJid, notification))
        }

        val okButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
        okButton.setArabicTypeface(R.font.supercell_text_android_bd)
        okButton.setTextKey("ingame_friend_request_received_notification_ok_btn", null)
        okButton.setTouchFeedback(0, 0)
        okButton.setOnClickListener {
            Analytics.trackEvent(SupercellId.sharedServices.analytics, "Friend Request Received Notification", "click")
            dialog.dismissWithAnimation(this)
        }

        // A request that already holds a result goes straight to the result state instead of
        // waiting for a button press.
        val resultProfile = request.result
        if (resultProfile != null) {
            showResult(view, resultProfile)
        }
    }

    /**
     * Either.Left holds the accepted profile and switches to the "accepted" message with the
     * styled name. Either.Right holds an exception, which NormalizedError maps to both the message
     * key and the OK button's key. In every case, the reject and accept buttons are hidden and OK
     * is shown.
     */
    fun showResult(view: View, resultProfile: Either<PublicProfile, Exception>) {
        if (resultProfile is Either.Left) {
            val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
            val playerName = SpannableStringBuilder()
            val boldTypeface = FontLoader.load(view.context, R.font.supercell_text_android_bd)!!
            SpanUtils.appendWithSpans(playerName, senderName, arrayOf(
                CustomTypefaceSpan(boldTypeface) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                ForegroundColorSpan(view.context.getColor(R.color.black)) to Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ))
            val param = "player" to playerName
            messageTextView.setTextKeyWithReplacements("ingame_friend_request_received_notification_message_accepted", arrayOf(param), null)
        } else if (resultProfile is Either.Right) {
            val error = NormalizedError.fromException(resultProfile.value)
            val messageTextView = view.findViewById<TextView>(R.id.messageTextView)
            messageTextView.setTextKey(error.textKey, null)

            val okButton = view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton)
            okButton.setTextKey(error.buttonKey, null)
        }

        // INVISIBLE keeps these buttons' space in the layout, unlike GONE.
        view.findViewById<WidthAdjustingMultilineButton>(R.id.rejectButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.acceptButton).visibility = View.INVISIBLE
        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).visibility = View.VISIBLE

        // Closes the notification after three seconds without keeping it alive
        val ref = WeakReference(this)
        // Fires 3000 ms after the result is shown.
        view.postDelayed(DismissTask(ref), 3000)
    }
}

/**
 * Dismisses a notification through its own NotificationDialog. If the notification has already
 * been garbage-collected, the task does nothing.
 */
internal class DismissTask(private val reference: WeakReference<FriendRequestReceivedNotification>) : Runnable {
    override fun run() {
        // The local named dialog holds the notification; its dialog property holds the
        // NotificationDialog that performs the dismissal.
        val dialog = reference.get()
        if (dialog != null) {
            dialog.dialog.dismissWithAnimation(dialog)
        }
    }
}
