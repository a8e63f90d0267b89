/*
 * A Runnable that waits another 500 ms on a new Handler and then, if the activity still exists,
 * hands the friend request to the notification queue.
 */
package app.donation

import android.app.Activity
import android.os.Handler
import app.id.model.Notification
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference

class ShowDialogTask(val activityRef: WeakReference<Activity>, val request: Notification.FriendRequestCreated) : Runnable {
    override fun run() {
        // The no-argument Handler binds to the calling thread's Looper, so run must be called on a
        // thread that has one.
        Handler().postDelayed({
            val activity = activityRef.get()
            if (activity != null) {
                SupercellId.sharedServices.notificationQueue.handleNotification(activity, request)
            }
        }, 500)
    }
}
