/*
 * Wraps a friend and an acquaintance relationship as a list item. Two rows count as the same item
 * when they share the friend's account. Their content matches when name, image and relationship
 * date all agree. It uses the friend-request row layout.
 */
package app.social

import app.id.model.FriendInfo
import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus

internal data class FriendRequestRow(
    val friend: FriendInfo,
    val relationship: IdRelationshipStatus.Acquaintance
) : ListItem {
    override fun isSameItem(other: ListItem): Boolean =
        other is FriendRequestRow && other.friend.account == friend.account

    override fun isContentSame(other: ListItem): Boolean = other is FriendRequestRow
            && other.friend.name == friend.name
            && other.friend.image == friend.image
            && other.relationship.date == relationship.date

    override val layoutId get() = R.layout.fragment_messages_list_item_friend_request
}
