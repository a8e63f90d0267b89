/*
 * Singleton header for top friends, matched by reference, so only this object counts as the same
 * item or content.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R

object TopFriendsHeaderRow : ListItem {
    override val layoutId = R.layout.fragment_game_list_top_friends_header

    override fun isSameItem(other: ListItem) = this === other
    override fun isContentSame(other: ListItem) = this === other
}
