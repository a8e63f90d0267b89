package com.sellerex.id.ui.game.donate

import app.ui.util.Either

class DonateProfilesCallback(
        val owner: DonateLoadContext,
        players: ArrayList<ProfileRow>,
        val name: String
) : (List<ProfileRow>) -> Any? {
    val players: List<ProfileRow> = players

    override fun invoke(profiles: List<ProfileRow>): Any? {
        // Unlike the game callback, the built rows are returned wrapped in Either.Left.
        return Either.Left(owner.run {
            DonateFragment.buildFriendRows(fragment, players, profiles, name)
        })
    }
}
