/*
 * Success callback that removes the account from the friends manager, lowers the shared
 * received-invites badge, and tells listeners the account is now a stranger; the boolean result is
 * not read.
 */
package app.profile2

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount

internal class AccountStrangerMarker(
    val presenter: FriendsManager,
    val account: IdSocialAccount
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        presenter.update(
            FriendsManager.FriendsAction.RemoveAccount(
                account
            )
        )

        // Adding -1 takes exactly one invite off the received count.
        SupercellId.sharedServices.notificationBadgeStore.update(
            NotificationBadgeStore.NotificationBadgeAction.AddReceivedInvites(-1)
        )

        presenter.notifyListeners(
            listOf(account), IdRelationshipStatus.Strangers
        )
    }

}
