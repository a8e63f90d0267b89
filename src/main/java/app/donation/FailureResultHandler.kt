package app.donation

import app.ui.util.Either
import kotlinx.coroutines.CompletableDeferred

class FailureResultHandler(private val job: CompletableDeferred<Boolean>) : (FriendRequestReceivedNotification, Exception) -> Unit {

    override fun invoke(notification: FriendRequestReceivedNotification, exception: Exception): Unit {
        // Show the error only when job.complete(false) returns true and the notification still has a
        // view.
        if (this.job.complete(false)) {
            val view = notification.view
            if (view != null) {
                notification.showResult(view, Either.Right(exception))
            }
        }
        return Unit
    }
}
