/*
 * Wraps a friend as a list row whose identity is the account and whose shown content is the name,
 * the image and whether the relationship is Friends.
 */
package app.valvolor

import app.id.model.FriendInfo
import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdRelationshipStatus

internal data class FriendRow(val friend: FriendInfo) : ListItem {

    override fun isSameItem(other: ListItem): Boolean {
        return other is FriendRow && friend.account == other.friend.account
    }

    override fun isContentSame(other: ListItem): Boolean {
        return when (other) {
            is FriendRow -> {
                // Only the Friends-or-not flag of the relationship is compared, so a change
                // between two non-Friends statuses leaves the content equal.
                friend.name == other.friend.name
                        && friend.image == other.friend.image
                        && (friend.relationship is IdRelationshipStatus.Acquaintance.Friends == (other.friend.relationship is IdRelationshipStatus.Acquaintance.Friends))
            }
            else -> false
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_profile_list_item_friend

}
