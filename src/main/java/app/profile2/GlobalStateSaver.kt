/*
 * Writes the hidden shared accounts as a JSON array under "data", in the same preferences file and
 * key that GlobalStateLoader reads.
 */
package app.profile2

import android.util.Log
import app.id.model.GlobalState
import org.json.JSONArray
import org.json.JSONObject

internal class GlobalStateSaver(
    private val owner: SharedStateStore,
    private val state: GlobalState
) : Function0<Int> {

    override fun invoke(): Int {
        val edit = owner.context.getSharedPreferences("GlobalState", 0).edit()
        val json = JSONObject()
        val jsonArray = JSONArray()
        for (account in state.hiddenSharedAccounts) {
            jsonArray.put(account)
        }
        json.put("hiddenSharedAccounts", jsonArray)
        edit.putString("data", json.toString())
        // apply writes to disk in the background, so the log line can print before the write
        // lands.
        edit.apply()
        return Log.d("GlobalStateStorage", "saved to persistent storage")
    }

}
