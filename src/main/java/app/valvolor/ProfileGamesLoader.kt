/*
 * Builds the fragment's game rows from a profile state. It optionally keeps only connected games
 * and sorts them. Available games become new-game rows and the rest become game rows. The profile
 * and the flattened rows are then written onto the owner.
 */
package app.valvolor

import app.id.model.Game
import app.profile2.ProfileState
import app.ui.util.ListItem
import app.ui.util.RemoteConfigKey
import com.sellerex.id.SupercellId

internal class ProfileGamesLoader(
        val owner: ValvoLorFragment, val profileHolder: ProfileState?
) : () -> Unit {
    override fun invoke() {
        // A missing profile, or one with no available systems, sets the owner's games to null
        // rather than to an empty list.
        if (profileHolder != null && !profileHolder.profile.availableSystems.isEmpty()) {
            val profile = profileHolder.profile
            val showValvoLorOnly = SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.HIDE_NOT_CONNECTED_GAMES)
            var games: List<Game> = profile.systemPairs
            if (showValvoLorOnly) {
                games = games.filter({ pair -> pair.connected })
            }
            val orderedGames = games.sortedWith(ProfileNameComparator)
            // The true key holds available games. A group with no members is absent from the map,
            // so its lookup yields null and listOfNotNull drops it.
            val hasNewGames = orderedGames.groupBy({ game -> game.isAvailable() })
            val newGames = hasNewGames.get(true)?.map({ game -> NewGameRow(game) })
            val currentGames = hasNewGames.get(false)?.map({ game -> GameRow(game) })
            // Within each non-empty group, every row after the first is preceded by a divider row.
            val displayedGamesLists = listOfNotNull(newGames, currentGames).filter({ gamesList -> gamesList.isNotEmpty() })
                    .map({ gamesList ->
                        gamesList.withIndex().flatMap({ (index, game) ->
                            if (index == 0) listOf<ListItem>(game) else listOf(EMPTY, game)
                        })
                    })
            owner.profile = profile
            owner.games = displayedGamesLists.flatten()


        } else {
            owner.games = null
        }

    }

}
