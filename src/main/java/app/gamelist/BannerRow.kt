/*
 * Singleton banner row that matches only itself and always reports unchanged content.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R

object BannerRow : ListItem {
    override val layoutId = R.layout.fragment_game_list_banner

    override fun isSameItem(other: ListItem) = other is BannerRow
    override fun isContentSame(other: ListItem) = true
}
