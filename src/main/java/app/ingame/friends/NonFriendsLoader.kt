/*
 * Takes SupercellId.ingameFriends, drops those whose account already appears among the input's
 * friends or sent invites, and returns the deferred profile fetch for the rest.
 */
package app.ingame.friends

import app.id.model.Friends
import app.id.model.IngameFriendInfo
import kotlinx.coroutines.Deferred
import bc.Lambda
import com.sellerex.id.SupercellId

internal object NonFriendsLoader : Lambda<Deferred<List<IngameFriendInfo>>>(1), (Friends) -> Deferred<List<IngameFriendInfo>> {
    override fun invoke(input: Friends): Deferred<List<IngameFriendInfo>> {
        val ingameFriends = SupercellId.ingameFriends
        val friends = input.sentInvites + input.friends
        // A set keeps each membership test in the filter constant time.
        val accounts = friends.map { it.account }.toSet()
        return SupercellId.sharedServices.friendProfiles.fetchProfilesForFriends(ArrayList(ingameFriends.filter { it.account !in accounts }))
    }
}
