package app.donation

import app.id.model.PublicProfile
import app.ui.util.Either
import kotlinx.coroutines.CompletableDeferred

class SuccessResultHandler(private val job: CompletableDeferred<Boolean>) : (FriendRequestReceivedNotification, PublicProfile) -> Unit {

    override fun invoke(notification: FriendRequestReceivedNotification, owner: PublicProfile): Unit {
        // Show the profile only when job.complete(true) returns true and the notification still has a
        // view.
        if (this.job.complete(true)) {
            val view = notification.view
            if (view != null) {
                notification.showResult(view, Either.Left(owner))
            }
        }
        return Unit
    }
}
