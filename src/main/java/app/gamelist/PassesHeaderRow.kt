/*
 * Singleton header above the passes row; it is matched by equality with the object, and its
 * content never differs.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R

object PassesHeaderRow : ListItem {
    override val layoutId: Int = R.layout.fragment_game_list_passes_header

    override fun isSameItem(other: ListItem) = other == PassesHeaderRow
    override fun isContentSame(other: ListItem) = true
}
