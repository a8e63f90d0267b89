/*
 * On profile-loading failure, builds the donate friend rows from the stored players with no
 * profiles and returns them as Either.Left, so the failure still yields a row list; the exception
 * is ignored.
 */
package com.sellerex.id.ui.game.donate

import app.donate.FriendRow
import app.id.model.FriendInfo
import app.ui.util.Either
import com.sellerex.id.util.NormalizedError

internal class DonateProfilesFailedCallback(
        val owner: DonateFragment,
        players: ArrayList<FriendInfo>,
        val name: String
) : (Exception) -> Any? {
    val players: List<FriendInfo> = players

    override fun invoke(it: Exception): Any? {
        return Either.Left<List<FriendRow>, NormalizedError>(owner.run {
            buildFriendRows(players, emptyList(), name)
        })
    }
}
