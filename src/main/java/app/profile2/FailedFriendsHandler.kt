/*
 * On any exception, tells the owner that every account in friendList failed and none were
 * accepted.
 */
package app.profile2

import com.sellerex.id.model.IdSocialAccount

class FailedFriendsHandler(val owner: FriendsManager, val friendList: List<IdSocialAccount>) : Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        owner.update(FriendsManager.FriendsAction.AcceptRequests(listOf(), friendList))
    }
}
