/*
 * Success callback that drops the account from the friends manager, removes it as a friend in the
 * manager's store, then tells listeners the account is now a stranger.
 */
package app.profile2

import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount

internal class AccountStrangerLinker(
    val presenter: FriendsManager,
    val account: IdSocialAccount
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        presenter.update(FriendsManager.FriendsAction.RemoveAccount(account))

        // When the manager has no store this step is skipped, but the listener notice below still
        // goes out.
        presenter.store?.update(
            FriendsStore.FriendsAction.RemoveFriend(account)
        )

        presenter.notifyListeners(
            listOf(account), IdRelationshipStatus.Strangers
        )
    }

}
