/*
 * Wraps a Game as a list row, where two rows are the same item, and equal, exactly when their
 * games are equal.
 */
package app.valvolor

import app.id.model.Game
import app.ui.util.ListItem
import com.sellerex.id.R

class NewGameRow(
    @JvmField
    val game: Game
) : ListItem {
    override val layoutId: Int = R.layout.fragment_profile_list_item_new_game

    override fun isSameItem(other: ListItem): Boolean {
        return other is NewGameRow && other.game == game
    }

    /**
     * Any two NewGameRows count as same content, so a row matched by isSameItem is never reported
     * as changed.
     */
    override fun isContentSame(other: ListItem): Boolean {
        return other is NewGameRow
    }

    override fun toString(): String {
        return "NewGameRow(game=$game)"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is NewGameRow && game == other.game)
    }

    /**
     * Hashes only the game, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return game.hashCode()
    }
}
