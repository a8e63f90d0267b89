package com.sellerex.id.ui.game.donate

import app.ui.util.Either

class DonateProfilesFailedCallback(
        val owner: DonateLoadContext,
        players: ArrayList<ProfileRow>,
        val name: String
) : (Exception) -> Any? {
    val players: List<ProfileRow> = players

    override fun invoke(it: Exception): Any? {
        // A failure still yields Either.Left with rows built from no profiles; the exception is
        // dropped.
        return Either.Left(owner.run {
            DonateFragment.buildFriendRows(fragment, players, emptyList(), name)
        })
    }
}
