package app.friends

import app.id.model.Friends
import com.sellerex.id.SupercellId

object FilterFriendsLambda : (Friends) -> Any? {
    override fun invoke(friends: Friends): Any? {
        val ingameFriends = SupercellId.ingameFriends
        // Accounts that are already friends or invited are left out of the fetch.
        val accounts = (friends.sentInvites + friends.friends).map { it.account }.toSet()
        return SupercellId.sharedServices.ingameFriendsApi.fetch(
            ingameFriends.filterNot { it.account in accounts }
        )
    }
}
