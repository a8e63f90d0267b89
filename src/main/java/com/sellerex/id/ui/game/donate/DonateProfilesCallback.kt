/*
 * Builds the donate fragment's friend rows from the stored players, the loaded shared profiles and
 * the name, and returns them wrapped in an Either.
 */
package com.sellerex.id.ui.game.donate

import app.donate.FriendRow
import app.id.model.FriendInfo
import account.linking.SharedProfile
import app.ui.util.Either
import com.sellerex.id.util.NormalizedError

internal class DonateProfilesCallback(
        val owner: DonateFragment,
        players: ArrayList<FriendInfo>,
        val name: String
) : (List<SharedProfile>) -> Any? {
    val players: List<FriendInfo> = players

    override fun invoke(profiles: List<SharedProfile>): Any? {
        // The rows go on the Left side, with NormalizedError as the Right type.
        return Either.Left<List<FriendRow>, NormalizedError>(owner.run {
            buildFriendRows(players, profiles, name)
        })
    }
}
