/*
 * Cancels the pending friend-request outcome when run; the dismiss animation plays only if this
 * call is what completed the deferred and the weakly held notification still exists.
 */
package app.donation

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred

class CancellationTask(private val job: CompletableDeferred<Boolean>, private val reference: WeakReference<FriendRequestReceivedNotification>) : Runnable {

    override fun run() {
        if (this.job.completeExceptionally(CancellationException())) {
            val notification = this.reference.get()
            if (notification != null) {
                notification.dialog.dismissWithAnimation(notification)
            }
        }
    }
}
