package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R

object RewardRow : ListItem {
    override val layoutId = R.layout.fragment_game_list_reward

    /**
     * Single object with no fields, so content never differs.
     */
    override fun isSameItem(other: ListItem) = other is RewardRow
    override fun isContentSame(other: ListItem) = true
}
