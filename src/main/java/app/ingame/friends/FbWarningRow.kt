/*
 * Singleton list row for the Facebook warning; identity and content checks match only this same
 * object.
 */
package app.ingame.friends

import app.ui.util.ListItem
import com.sellerex.id.R

object FbWarningRow : ListItem {
    override val layoutId: Int
        get() = R.layout.fragment_ingame_friends_list_item_fb_warning

    override fun isSameItem(other: ListItem): Boolean {
        return other == this
    }

    override fun isContentSame(other: ListItem): Boolean {
        return other == this
    }
}
