/*
 * On profile-loading failure, builds the fragment's friend rows from the stored players with an
 * empty profile list, ignoring the exception.
 */
package com.sellerex.id.ui.game

import app.id.model.FriendInfo

internal class ProfilesFailedCallback(
        val owner: GameFragment,
        players: ArrayList<FriendInfo>,
        val name: String
) : (Exception) -> Any? {
    val players: List<FriendInfo> = players

    override fun invoke(it: Exception): Any? {
        return owner.run {
            GameFragment.buildFriendRows(this, players, emptyList(), name)
        }
    }
}
