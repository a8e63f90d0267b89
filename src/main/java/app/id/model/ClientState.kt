/*
 * Tracks which in-game friends and new games the client has seen, as string sets read from JSON;
 * its parseStringSet helper also serves GlobalState.
 */
package app.id.model

import org.json.JSONArray
import org.json.JSONObject

data class ClientState(
    val seenInGameFriends: Set<String>,
    val seenNewGames: Set<String>,
) {

    /**
     * A missing array gives an empty set through parseStringSet's null check.
     */
    constructor(jsonObject: JSONObject) : this(
        seenInGameFriends = jsonObject.optJSONArray("seenInGameFriends").parseStringSet(),
        seenNewGames = jsonObject.optJSONArray("seenNewGames").parseStringSet()
    )

    constructor() : this(emptySet(), emptySet())

    override fun toString(): String = "ClientState(" +
            "seenInGameFriends=$seenInGameFriends" +
            ", seenNewGames=$seenNewGames" +
    ")"

}

// Collects the string entries of the array, skipping nulls and other types
internal fun JSONArray?.parseStringSet(): Set<String> {
    if (this == null) return emptySet()
    val result = mutableSetOf<String>()
    // Duplicates collapse, so ["a", 1, "a"] yields {"a"}.
    for (i in 0 until length())
        (opt(i) as? String)?.let(result::add)
    return result
}
