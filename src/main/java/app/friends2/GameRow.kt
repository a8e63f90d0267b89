/*
 * Wraps a connected system as a list row; identity compares only the game, while content equality
 * compares the whole connected value.
 */
package app.friends2

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdConnectedSystem

data class GameRow(val connected: IdConnectedSystem) : ListItem {

    override val layoutId = R.layout.fragment_public_profile_games_item

    override fun isSameItem(item: ListItem) = item is GameRow && item.connected.game == connected.game
    override fun isContentSame(item: ListItem) = item is GameRow && item.connected == connected
}
