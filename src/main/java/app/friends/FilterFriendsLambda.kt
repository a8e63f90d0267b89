/*
 * Combines the accounts already invited and already friends into a set, removes those accounts
 * from the in-game friends list, and asks the in-game friends API for profiles of the rest,
 * returning its Deferred.
 */
package app.friends

import app.id.model.Friends
import app.id.model.IngameFriendInfo
import kotlinx.coroutines.Deferred
import com.sellerex.id.SupercellId

object FilterFriendsLambda : (Friends) -> Deferred<List<IngameFriendInfo>> {
    override fun invoke(friends: Friends): Deferred<List<IngameFriendInfo>> {
        val ingameFriends = SupercellId.ingameFriends
        val accounts = (friends.sentInvites + friends.friends).map { it.account }.toSet()
        return SupercellId.sharedServices.ingameFriendsApi.fetchProfilesForFriends(
            ArrayList(ingameFriends.filterNot { it.account in accounts })
        )
    }
}
