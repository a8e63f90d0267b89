/*
 * Success counterpart of the failure path: only when the shared deferred is cancelled, the
 * received profile is put into the notification as Either.Left and ShowDialogTask runs on the UI
 * thread with a weak Activity reference.
 */
package app.donation

import android.app.Activity
import app.id.model.Notification
import app.id.model.PublicProfile
import app.ui.util.Either
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred

class ActivitySuccessHandler(private val job: CompletableDeferred<Boolean>, private val callback: Notification.FriendRequestCreated) : (Activity, PublicProfile) -> Unit {

    override fun invoke(activity: Activity, owner: PublicProfile): Unit {
        if (this.job.isCancelled) {
            val newCallback = callback.withResult(Either.Left(owner))
            val weakActivity = WeakReference(activity)
            activity.runOnUiThread(ShowDialogTask(weakActivity, newCallback))
        }
        return Unit
    }
}
