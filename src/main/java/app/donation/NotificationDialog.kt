/*
 * Shows notifications as a stack in a non-modal dialog window at the top of the screen.
 * addNotification builds a NotificationView, appends it to activeViews and inserts its view behind
 * the views already shown. relayoutNotifications gives each entry its list index as its stack
 * position. Index 0 is the front entry, which takes touches and runs the auto-dismiss timer.
 * removeNotification drops an entry, promotes the oldest entry of pendingQueue if there is one,
 * and closes the dialog once both lists are empty.
 */
package app.donation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import app.id.model.Notification.AddIngameFriends
import app.id.model.Notification.Custom
import app.id.model.Notification.DonationReceived
import app.id.model.Notification.FriendRequestCreated
import app.id.model.Notification.FriendRequestsPending
import app.id.model.Notification.InviteToPlay
import app.id.model.Notification.ItemAddedToInventory
import app.id.model.Notification.Promotion
import app.id.model.Notification.PurchasesReceived
import app.id.model.Notification.RequestFailed
import app.id.model.Notification.VisibleNotification
import app.ui.util.RemoteConfigKey
import app.ui.util.afterLaidOut
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.ClientWindowDialog
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import java.util.LinkedList
import app.async.JobHandle
import kotlin.math.max
import display.Density

class NotificationDialog(val activity: Activity) : ClientWindowDialog(activity, R.style.SupercellIdNonModalDialog) {

    /**
     * Set in onCreate from a context that carries the configured locale; calling addNotification
     * before onCreate fails because this lateinit property is still unset.
     */
    lateinit var inflater: LayoutInflater

    /**
     * Notifications waiting for a slot; removeNotification takes them out oldest first, one for
     * each view it removes.
     */
    val pendingQueue = LinkedList<VisibleNotification>()
    /**
     * Shown notifications in stack order; each entry's index becomes its position, and 0 is the
     * front.
     */
    val activeViews = ArrayList<NotificationView>()

    /**
     * Reference point for the 150 ms minimum wait before newly added views appear.
     */
    private val createdTime = System.currentTimeMillis()

    /**
     * The when is used as a value and has no else branch, so a new VisibleNotification subtype
     * won't compile until a branch for it is added here.
     */
    fun createNotificationView(notification: VisibleNotification): NotificationView {
        return when (notification) {
            is InviteToPlay -> InviteToPlayNotificationView(this, notification)
            is FriendRequestCreated -> FriendRequestReceivedNotification(this, notification)
            is Custom -> CustomNotificationDialog(this, notification)
            is Promotion -> PromotionNotificationDialog(this, notification)
            is DonationReceived -> DonationReceivedNotification(this, notification)
            is PurchasesReceived -> PurchasesReceivedContent(this, notification)
            is AddIngameFriends -> AddIngameFriendsNotification(this, notification)
            is FriendRequestsPending -> PendingFriendRequestsNotification(this, notification)
            is ItemAddedToInventory -> ItemAddedNotificationView(this, notification)
            is RequestFailed -> RequestFailedContent(this, notification)
        }
    }

    fun addNotification(notification: VisibleNotification) {
        val notificationView = createNotificationView(notification)

        // Appended at the end, so the new notification takes the lowest slot, behind those already
        // shown.
        activeViews += notificationView

        // Runs before the view exists, so the new entry only gets its position here;
        // updatePosition returns early on the null view and runs again once ViewUpdateRunnable
        // attaches the view.
        relayoutNotifications()

        val view = notificationView.createView(inflater, findViewById(R.id.root))

        // Add the view behind the others; it is positioned once laid out.
        findViewById<FrameLayout>(R.id.root).addView(view, 0)

        notificationView.bindView(view)

        // Hidden until positioned, at least 150 ms after the dialog was created.
        view.alpha = 0.0F

        view.afterLaidOut {
            // Example: if the dialog was created 40 ms ago, the post waits 110 ms; once 150 ms or
            // more have passed, max turns the negative result into 0.
            val delayTime = max(0L, 150 - (System.currentTimeMillis() - createdTime))

            // The runnable stores the view on the NotificationView and positions it; for the first
            // three positions this also fades it in from the zero alpha set above.
            view.postDelayed(ViewUpdateRunnable(notificationView, view), delayTime)
        }
    }

    fun removeNotification(notificationView: NotificationView) {
        // A NotificationView that is not in activeViews returns here, so a repeated call for the
        // same entry touches neither the queue nor the dialog.
        if (!activeViews.remove(notificationView)) {
            return
        }

        val view = notificationView.view
        if (view != null) {
            val root = findViewById<FrameLayout>(R.id.root)

            root.removeView(view)
        }

        // Each removal frees one slot, so at most one pending notification is promoted;
        // addNotification runs relayoutNotifications itself, which is why the else branch only
        // re-lays out when nothing was promoted.
        val pendingNotification = pendingQueue.poll()
        if (pendingNotification != null) {
            addNotification(pendingNotification)
        } else {
            // Re-layout
            relayoutNotifications()
        }

        // And if we did remove the view, check whether we should close the dialog itself.
        if (pendingQueue.isEmpty() && activeViews.isEmpty()) {
            // Only reached when both lists are empty, so promoting a pending notification above
            // always keeps the dialog open.
            dismiss()
        }
    }

    /**
     * Fades the view out over 150 ms and then removes the entry; if the view has not been attached
     * yet, nothing happens and the entry stays in activeViews.
     */
    fun dismissWithAnimation(notificationView: NotificationView) {
        val view = notificationView.view
        if (view != null) {
            view.animate()
                    .setDuration(150)
                    .setInterpolator(Interpolators.DECELERATE)
                    .alpha(0.0F)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            removeNotification(notificationView)
                        }
                    })
                    .start()
        }
    }

    /**
     * The front notification's expiry is extended only when the dialog itself handled the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (super.dispatchTouchEvent(ev)) {
            val notification = activeViews.firstOrNull()

            if (notification != null) {
                // Reading value triggers the lazy remote config lookup; a delay of 0 or less means
                // touches never start a timer here.
                val backupDelay = notification.autoDismissDelay.value

                if (backupDelay > 0) {
                    val now = System.currentTimeMillis()

                    // Extend the timer since there's user interaction.
                    notification.expiryTime = now + notification.autoDismissDelay.value

                    // A timer that is already pending keeps running, and DismissTimeoutHandler
                    // reschedules when it finds the later expiryTime. Example: with a 15,000 ms
                    // delay, a touch 10 s in moves expiry to 25 s; the old timer fires at 15 s and
                    // schedules the remaining 10 s.
                    if (notification.dismissJob == null) {
                        val job = a_2.z(notification.expiryTime - System.currentTimeMillis())
                        a_2.K(job, notification, DismissTimeoutHandler)
                        notification.dismissJob = job
                    }
                }
            }

            return true
        }

        return false
    }

    /**
     * Only entries whose index differs from their stored position are updated, so repeated calls
     * don't restart the animations or timers of entries already in place.
     */
    fun relayoutNotifications() {
        activeViews.forEachIndexed { i, notification ->
            if (notification.position != i) {
                notification.position = i
                notification.updatePosition()

                if (i == 0) {
                    // Moving to the front restarts the expiry from now; an entry that was already
                    // at 0 skips this branch and keeps its current timer.
                    if (notification.autoDismissDelay.value > 0) {
                        val now = System.currentTimeMillis()

                        notification.expiryTime = notification.autoDismissDelay.value + now

                        if (notification.dismissJob == null) {
                            val job = a_2.z(notification.expiryTime - System.currentTimeMillis())
                            a_2.K(job, notification, DismissTimeoutHandler)
                            notification.dismissJob = job
                        }
                    }

                    // Top, focused position.
                    notification.onShown()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back presses are forwarded to the host activity instead of being handled by the dialog.
        activity.onBackPressed()
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val supercellId = SupercellId
        // Locale and layout direction come from SupercellId's shared configuration, not from the
        // activity's settings.
        val baseLocale = supercellId.sharedServices.configuration.locale

        // Create a new locale context.
        val config = Configuration(activity.resources.configuration)
        // Only the copy is changed, so the activity's own resources keep their configuration.
        config.setLocale(baseLocale)

        // Inflater for the localized context.
        inflater = LayoutInflater.from(activity.createConfigurationContext(config))

        // Inflated without a parent because the view becomes the dialog's content view, which is
        // what the InflateParams suppression covers.
        val contentView = inflater.inflate(R.layout.dialog_notification, null, false)

        val isRTL = supercellId.sharedServices.configuration.isRTL

        contentView.layoutDirection = if (isRTL) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR

        setContentView(contentView)

        // Full width and only as tall as its content, placed at the top by the gravity set in
        // show.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
    }

    @Suppress("DEPRECATION")
    override fun show() {
        // Requested before super.show, because super.show runs onCreate and setContentView, after
        // which window features can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window?.let { window ->
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            window.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
            // Touches outside the window's bounds go to the windows behind it, so the activity
            // stays usable below the notification area.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            if (a_2.o(activity)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }

        super.show()

        window?.let { newWindow ->
            val previousDecor = activity.window.decorView
            val decorView = newWindow.decorView

            var sysFlags = previousDecor.systemUiVisibility
            // Under the same a_2.o(activity) check, the immersive and fullscreen flags are added
            // on top of the activity's own flags before they are copied to the dialog's decor.
            if (a_2.o(activity)) {
                sysFlags = sysFlags or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }

            // Set status decor to match activity.
            decorView.systemUiVisibility = sysFlags
        }

        // Focus is allowed only after the window is shown and its decor carries the activity's
        // system UI flags; until then, FLAG_NOT_FOCUSABLE, added before super.show, keeps the
        // dialog from taking focus.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Base class for one stacked notification. Subclasses build and bind the view and react to
     * being shown, clicked and dismissed, while this class holds the timer state and moves the
     * view to its stack position.
     */
    abstract class NotificationView(
            val dialog: NotificationDialog,
            open val notification: VisibleNotification
    ) {
        // Time in milliseconds when the notification should be dismissed.
        var expiryTime = 0L

        /**
         * Handle of the pending dismiss timer, or null when none is scheduled; the null checks
         * before scheduling keep it to one timer per notification.
         */
        var dismissJob: JobHandle<Unit>? = null

        /**
         * Read from remote config on first use and cached for each notification; falls back to
         * 15,000 ms when the key has no value.
         */
        val autoDismissDelay = lazy {
            SupercellId.getRemoteConfigurationLongOrNull(RemoteConfigKey.NOTIFICATION_AUTO_DISMISS_DELAY) ?: 15_000L
        }

        /**
         * Null until ViewUpdateRunnable or TranslateInCallback attaches the view; updatePosition
         * does nothing until then.
         */
        var view: View? = null

        // The absolute position in the stack of notifications. Negative values are invalid.
        var position = -1

        abstract fun createView(
                inflater: LayoutInflater,
                parent: FrameLayout
        ): View

        /**
         * Called before a swipe removal and before the timed slide-out animation starts.
         */
        open fun onDismissing() {
        }

        abstract fun bindView(view: View)

        /**
         * Called when the front notification is tapped.
         */
        open fun onNotificationClick() {
        }

        /**
         * Called each time the notification moves into the front position.
         */
        abstract fun onShown()

        fun updatePosition() {
            val currentView = view ?: return

            val position = position
            // An entry that relayoutNotifications has not placed yet still has position -1 and is
            // left where it is.
            if (position < 0) {
                return
            }

            // Only the front notification handles touches.
            if (position == 0) {
                // A swipe runs onDismissing and removes the entry at once, with no further
                // animation here.
                currentView.setOnTouchListener(TapDetectingTouchListener(
                        currentView,
                        swipeCallbacks = {
                            onDismissing()

                            dialog.removeNotification(this)
                        },
                        onTap = {
                            onNotificationClick()
                        }
                ))
            } else {
                // Back entries lose their listener, so after the stack shifts only one view reacts
                // to touches.
                currentView.setOnTouchListener(null)
            }

            // At least 1 px, so an unmeasured view with zero size never divides by zero below.
            val parentWidth = max(1, currentView.width)
            val parentHeight = max(1, currentView.height)

            // Each step back shrinks the view by 10 dp of width. Example with dp 2, width 1,000
            // and position 1: (1000 - 20) / 1000 = 0.98, clamped at 0 for deep positions.
            val scaleFactor = max(0.0F, (parentWidth - 10 * Density.dp * position.toFloat()) / parentWidth)
            val margin = position * (8 * Density.dp)
            // Moves the view down 8 dp per step plus the height lost to scaling. With the same
            // numbers and height 200: 16 + (200 - 196) = 20 px.
            val translation = margin + (parentHeight - scaleFactor * parentHeight)

            // Positions 0 to 2 animate into place and fade in. Deeper entries are hidden at once
            // but still scaled and moved, so a later updatePosition animates them from there.
            if (position < 3) {
                currentView.visibility = View.VISIBLE
                currentView.animate()
                        .alpha(1.0F)
                        .setDuration(300)
                        .setInterpolator(Interpolators.DECELERATE)
                        .scaleX(scaleFactor)
                        .scaleY(scaleFactor)
                        .translationY(translation).start()
            } else {
                currentView.visibility = View.INVISIBLE

                currentView.alpha = 0.0F
                currentView.scaleX = scaleFactor
                currentView.scaleY = scaleFactor
                currentView.translationY = translation
            }
        }
    }
}
