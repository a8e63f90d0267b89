/*
 * Header item for the pending-friends section. It matches only itself as an item, and its content
 * is always reported as unchanged.
 */
package app.valvolor

import app.ui.util.ListItem
import com.sellerex.id.R

object PendingHeaderItem : ListItem {

    override val layoutId = R.layout.fragment_profile_list_item_friend_pending_header
    override fun isSameItem(other: ListItem): Boolean = other == this
    override fun isContentSame(other: ListItem): Boolean = true

}
