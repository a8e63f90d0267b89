/*
 * Routes a visible notification into a single notification dialog kept by the queue owner. It
 * creates and shows that dialog when the weak reference is empty or cleared. Notifications for
 * another user, or arriving after the activity is gone, are dropped. A notification that is
 * already active or pending is left alone. Otherwise it is queued when four views are active,
 * built by hand when none are, and passed to addNotification in between.
 */
package app.ui.util

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.donation.NotificationDialog
import app.donation.TranslateInCallback
import app.id.model.Notification
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

/**
 * Shows a visible notification in one dialog shared through owner. Null notifications are
 * ignored.
 */
class ShowErrorDialogAction(val owner: NotificationQueue, private val activityRef: WeakReference<Activity>) :
    ((Notification.VisibleNotification?) -> Unit) {
    override fun invoke(visibleNotification: Notification.VisibleNotification?) {
        if (visibleNotification != null) {
            // The activity is held weakly. Once it is collected, the call returns before touching
            // shared services or the dialog.
            val activity: Activity = activityRef.get() ?: return
            SupercellId.updateSharedServices()
            if (NotificationQueue.isForCurrentUser(visibleNotification)) {
                var dialog: NotificationDialog? = owner.dialogRef?.get()
                if (dialog == null) {
                    dialog = NotificationDialog(activity)
                    // Only a weak reference is stored, so the owner does not keep the dialog
                    // alive. If it is collected, the next call builds and shows a new one.
                    owner.dialogRef = (WeakReference(dialog))
                    dialog.setOnDismissListener(DismissListener(this))
                    dialog.show()
                }
                var isNew = true
                val activeViews: MutableList<NotificationDialog.NotificationView> =
                    dialog.activeViews
                var visibleView: NotificationDialog.NotificationView? = null
                for (activeView: NotificationDialog.NotificationView in activeViews) {
                    // Matching uses equals, so an equal but distinct notification also counts as
                    // already shown.
                    if (activeView.notification == visibleNotification) {
                        visibleView = activeView
                        break
                    }
                }
                if (visibleView == null) {
                    val pendingQueue: MutableList<Notification.VisibleNotification> = dialog.pendingQueue
                    if (!pendingQueue.contains(visibleNotification)) {
                        // At most four views are built at once. With four active, a fifth
                        // notification waits in pendingQueue.
                        if (dialog.activeViews.size >= 4) {
                            dialog.pendingQueue.add(visibleNotification)
                        }
                        else {
                            // The first view is built here rather than through addNotification. It
                            // is added to activeViews, inserted at index 0 of the root, bound,
                            // made fully transparent, and passed to TranslateInCallback once laid
                            // out.
                            if (dialog.activeViews.size <= 0) {
                                val notificationView: NotificationDialog.NotificationView =
                                    dialog.createNotificationView(visibleNotification)
                                dialog.activeViews.add(notificationView)
                                dialog.relayoutNotifications()
                                val inflater: LayoutInflater = dialog.inflater
                                val root: FrameLayout = dialog.findViewById<FrameLayout>(R.id.root)
                                val createView: View =
                                    notificationView.createView(inflater, root)
                                dialog.findViewById<FrameLayout>(R.id.root)
                                    .addView(createView, 0)
                                notificationView.bindView(createView)
                                createView.setAlpha(0.0f)
                                createView.afterLaidOut(
                                    TranslateInCallback(
                                        createView,
                                        createView,
                                        notificationView
                                    )
                                )
                            } else
                                dialog.addNotification(visibleNotification)
                        }
                        isNew = false
                    }
                }
                if (isNew)
                    visibleNotification.toString()
            }
        }
    }
}
