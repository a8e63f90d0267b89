/*
 * Row for an optional season. Any two SeasonRow values are the same item, and the content changes
 * when the seasons are unequal, including null against a season.
 */
package app.gamelist

import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdSeason

data class SeasonRow(
    val season: IdSeason?,
) : ListItem {
    override val layoutId = R.layout.fragment_game_list_season

    override fun isSameItem(other: ListItem) = other is SeasonRow
    override fun isContentSame(other: ListItem): Boolean {
        if (other !is SeasonRow) return false
        return other.season == season
    }
}
