/*
 * Holds a friend list and an initial flag; toString labels it IdFriendsData.
 */
package app.profile2

import com.sellerex.id.IdFriend

data class FriendsData(
    val friends: List<IdFriend>,
    val initial: Boolean
) {
    override fun toString(): String = "IdFriendsData(friends=$friends, initial=$initial)"
}
