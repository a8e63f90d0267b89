/*
 * List item that shows a Game in the profile game layout. Two rows are the same item when their
 * games are equal, and their content is the same when their connected flags match.
 */
package app.valvolor

import app.id.model.Game
import app.ui.util.ListItem
import com.sellerex.id.R

data class GameRow(val game: Game): ListItem {

    override val layoutId: Int = R.layout.fragment_profile_list_item_game
    override fun isSameItem(other: ListItem): Boolean {
        return other is GameRow && other.game == this.game
    }

    override fun isContentSame(other: ListItem): Boolean {
        if (other !is GameRow) return false
        return other.game.connected == this.game.connected
    }
}
