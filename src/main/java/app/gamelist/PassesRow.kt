/*
 * Any two PassesRow values count as the same item; their content differs when the passes lists
 * differ element by element.
 */
package app.gamelist

import app.id.model.ShopItem
import app.ui.util.ListItem
import com.sellerex.id.R

data class PassesRow(
    val passes: List<ShopItem>,
) : ListItem {
    override val layoutId = R.layout.fragment_game_list_passes

    override fun isSameItem(other: ListItem) = other is PassesRow
    override fun isContentSame(other: ListItem): Boolean {
        if (other !is PassesRow) return false
        return other.passes == passes
    }
}
