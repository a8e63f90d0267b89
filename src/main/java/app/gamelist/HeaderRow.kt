/*
 * Singleton header row that matches only itself and always reports unchanged content.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R

object HeaderRow : ListItem {
    override val layoutId = R.layout.fragment_game_list_header

    override fun isSameItem(other: ListItem) = other is HeaderRow
    override fun isContentSame(other: ListItem) = true
}
