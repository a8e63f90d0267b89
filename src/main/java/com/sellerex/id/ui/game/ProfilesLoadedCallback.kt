package com.sellerex.id.ui.game

class ProfilesLoadedCallback(
        val owner: GameLoadContext,
        players: ArrayList<ProfileRow>,
        val name: String
) : (List<ProfileRow>) -> Any? {
    val players: List<ProfileRow> = players

    override fun invoke(profiles: List<ProfileRow>): Any? {
        return owner.run {
            // Passes the captured players and the loaded profiles to build the friend rows.
            GameFragment.buildFriendRows(fragment, players, profiles, name)
        }
    }
}
