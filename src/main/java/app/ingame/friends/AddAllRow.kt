/*
 * List row for the invite-all item: any two AddAllRow values count as the same item, and their
 * content differs only when friendsCount or friendsDidExist changes.
 */
package app.ingame.friends

import app.ui.util.ListItem
import com.sellerex.id.R

data class AddAllRow(val friendsCount: Int, val friendsDidExist: Boolean) : ListItem {
    override val layoutId: Int
        get() = R.layout.fragment_ingame_friends_list_item_invite_all

    override fun isSameItem(other: ListItem): Boolean = other is AddAllRow

    override fun isContentSame(other: ListItem): Boolean {
        return other is AddAllRow &&
                friendsCount == other.friendsCount &&
                friendsDidExist == other.friendsDidExist
    }
}
