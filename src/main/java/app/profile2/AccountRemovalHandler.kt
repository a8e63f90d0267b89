/*
 * Error callback that, on any exception, asks the friends manager to roll back rejected requests
 * for the one bound account.
 */
package app.profile2

import com.sellerex.id.model.IdSocialAccount

internal class AccountRemovalHandler(
    val presenter: FriendsManager,
    val account: IdSocialAccount
) : Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
        presenter.update(
            FriendsManager.FriendsAction.RollBackRejectRequests(
                listOf(account)
            )
        )
    }

}
