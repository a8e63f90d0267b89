/*
 * Success callback that removes the account from the friends manager and tells listeners it is now
 * a stranger, without touching the friends store or any badge count.
 */
package app.profile2

import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount

internal class StrangerMarker(
    val presenter: FriendsManager,
    val account: IdSocialAccount
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        presenter.update(
            FriendsManager.FriendsAction.RemoveAccount(
                account
            )
        )

        presenter.notifyListeners(
            listOf(account), IdRelationshipStatus.Strangers
        )
    }
}
