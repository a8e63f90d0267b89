/*
 * Serialises a ClientState's seen in-game friends and seen new games into one JSON string, shaped
 * {"seenInGameFriends":[...],"seenNewGames":[...]}, and stores it in the ClientState preferences
 * under the store's storageKey.
 */
package app.profile2

import android.content.Context
import android.util.Log
import app.id.model.ClientState
import org.json.JSONArray
import org.json.JSONObject

internal class ClientStateSaver(private val store: ClientStateStore, private val seenState: ClientState) : () -> Int {
    /**
     * The returned Int is the result of the Log.d call, not anything about the saved data.
     */
    override fun invoke(): Int {
        return store.context.getSharedPreferences("ClientState", Context.MODE_PRIVATE)
            .edit()
            .also { editor ->
                val json = JSONObject()
                val seenInGameFriends = JSONArray()
                seenState.seenInGameFriends.forEach { seenInGameFriends.put(it) }
                json.put("seenInGameFriends", seenInGameFriends)
                val seenNewGames = JSONArray()
                seenState.seenNewGames.forEach { seenNewGames.put(it) }
                json.put("seenNewGames", seenNewGames)
                editor.putString(store.storageKey, json.toString())
                // apply updates memory at once and writes to disk in the background, so the log
                // line below can run before the data reaches disk.
                editor.apply()
            }
            .let { Log.d("ClientStateStorage", "saved to persistent storage ${store.storageKey}") }
    }
}
