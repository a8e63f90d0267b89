/*
 * Handles the batch result of sending friend requests: resets the manager's last fetch time to 0
 * and tells listeners which accounts now have a request sent, stamped with the current time.
 */
package app.profile2

import app.ui.util.Either
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import java.util.Date

internal class RequestSentMarker(val presenter: FriendsManager) :
    Function1<Map<IdSocialAccount, Either<Any, Throwable>>, Unit> {

    override fun invoke(it: Map<IdSocialAccount, Either<Any, Throwable>>) {
        presenter.lastFetchTime = 0L
        presenter.notifyListeners(
            it.entries.mapNotNull { (account, result) ->
                (result.leftValue() as Boolean?)?.let { account }
            },
            IdRelationshipStatus.Acquaintance.RequestSent(Date())
        )
    }

}
