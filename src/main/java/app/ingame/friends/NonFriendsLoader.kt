package app.ingame.friends

import app.id.model.Friends
import bc.Lambda
import com.sellerex.id.SupercellId

internal object NonFriendsLoader : Lambda<Any?>(1), (Friends) -> Any? {
    override fun invoke(input: Friends): Any? {
        val ingameFriends = SupercellId.ingameFriends
        val friends = input.sentInvites + input.friends
        val accounts = friends.map { it.account }.toSet()
        // Fetches profiles only for in-game friends who are neither already friends nor already
        // sent an invite.
        return SupercellId.sharedServices.friendProfiles.fetchProfilesForFriends(ingameFriends.filter { it.getAccount() !in accounts })
    }
}
