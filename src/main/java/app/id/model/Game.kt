/*
 * Pairs a game system with its optional connected account and copies derived values into
 * properties at construction. It asks shared services for the localized name and for the game's
 * stored new-game state.
 */
package app.id.model

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSeason
import com.sellerex.id.model.IdSystem

data class Game internal constructor(
    val name: String,
    val system: IdSystem,
    val connectedSystem: IdConnectedSystem?
) {

    /**
     * These body properties are computed once and are not part of equals, hashCode or copy's
     * parameters.
     */
    val connected: Boolean = connectedSystem != null

    val connectedName: String? = connectedSystem?.name

    val connectedLevel: Int? = connectedSystem?.level

    val season: IdSeason? = system.season

    val systemCode: String? = system.seasonPassDeepLink

    val systemRegion: String? = system.deepLink

    val systemKind: String? = system.appStoreLink

    fun getLocalizedName(): String =
        SupercellId.sharedServices.localization.getString("game_name_${system.name}") ?: ""

    // A new, not yet connected game counts as available unless its name is already in the stored set
    fun isAvailable(): Boolean {
        val settings = SupercellId.sharedServices.accountStore().value

        if (!system.isNew) {
            return false
        }

        if (connected) {
            return false
        }

        // With no stored account value the check is null, so a new, unconnected game still counts
        // as available.
        return settings?.seenNewGames?.contains(name) != true
    }

    override fun toString(): String = "IdGame(name=$name, system=$system, connectedSystem=$connectedSystem)"
}
