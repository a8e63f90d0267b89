/*
 * Returns true when any in-game friend account is neither among current friends nor among sent
 * invites; an empty in-game list gives false.
 */
package app.ui.util

import app.id.model.FriendInfo
import app.id.model.Friends
import com.sellerex.id.SupercellId

internal object NonIngameFriendCheck : (Friends) -> Boolean {
    override fun invoke(friends: Friends): Boolean {
        val ingameFriendsList = SupercellId.ingameFriends
        val friendList = friends.friends
        val allFriends = (friends.sentInvites + friendList)
            .map(FriendInfo::account)
            .toSet()

        return ingameFriendsList.any { it.account !in allFriends }
    }
}
