/*
 * Provides one fixed list row for adding a friend, which matches only itself and never differs in
 * content.
 */
package app.valvolor

import app.ui.util.ListItem
import com.sellerex.id.R

object FriendAddRow : ListItem {
    override val layoutId: Int = R.layout.fragment_profile_list_item_friend_add

    override fun isSameItem(other: ListItem): Boolean {
        return other == this
    }

    override fun isContentSame(other: ListItem): Boolean {
        return true
    }
}
