/*
 * Once shared profiles load, passes them with the stored players and name to the fragment's row
 * builder and returns whatever that builder produces.
 */
package com.sellerex.id.ui.game

import app.id.model.FriendInfo
import account.linking.SharedProfile

internal class ProfilesLoadedCallback(
        val owner: GameFragment,
        players: ArrayList<FriendInfo>,
        val name: String
) : (List<SharedProfile>) -> Any? {
    /**
     * This holds the same list object passed to the constructor, only typed as read-only.
     */
    val players: List<FriendInfo> = players

    override fun invoke(profiles: List<SharedProfile>): Any? {
        return owner.run {
            GameFragment.buildFriendRows(this, players, profiles, name)
        }
    }
}
