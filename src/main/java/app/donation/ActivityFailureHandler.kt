/*
 * Hands a failed result to an Activity: once the shared deferred is cancelled, the exception goes
 * into the notification as Either.Right and ShowDialogTask is posted to the UI thread holding the
 * Activity only weakly.
 */
package app.donation

import android.app.Activity
import app.id.model.Notification
import app.ui.util.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

class ActivityFailureHandler(private val job: CompletableDeferred<Boolean>, private val callback: Notification.FriendRequestCreated) : (Activity, Exception) -> Unit {

    override fun invoke(activity: Activity, exception: Exception): Unit {
        // Nothing happens while the deferred is still active or has completed normally.
        if (this.job.isCancelled) {
            val newCallback = callback.withResult(Either.Right(exception))
            val weakActivity = WeakReference(activity)
            activity.runOnUiThread(ShowDialogTask(weakActivity, newCallback))
        }
        return Unit
    }
}
