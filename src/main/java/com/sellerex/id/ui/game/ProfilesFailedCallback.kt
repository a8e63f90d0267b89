package com.sellerex.id.ui.game

class ProfilesFailedCallback(
        val owner: GameLoadContext,
        players: ArrayList<ProfileRow>,
        val name: String
) : (Exception) -> Any? {
    val players: List<ProfileRow> = players

    override fun invoke(it: Exception): Any? {
        return owner.run {
            // On any exception, rows are still built with no profiles, and the error is dropped.
            GameFragment.buildFriendRows(fragment, players, emptyList(), name)
        }
    }
}
