/*
 * Loads the client state saved under the store's key in the ClientState preferences file and
 * resets the store to it.
 */
package app.profile2

import android.content.Context
import app.id.model.ClientState
import org.json.JSONException
import org.json.JSONObject

class ClientStateLoader(private val store: ClientStateStore) : () -> Unit {
    override fun invoke() {
        val sharedPreferences = store.context.getSharedPreferences("ClientState", Context.MODE_PRIVATE)
        val state: ClientState = sharedPreferences?.getString(store.storageKey, null)?.let {
            try {
                ClientState(JSONObject(it))
            } catch (e: JSONException) {
                // Malformed JSON gives null here, which falls through to a default ClientState(),
                // so a ResetTo is still sent.
                null
            }
        } ?: ClientState()
        store.update(ClientStateStore.ClientStateAction.ResetTo(state))
    }
}
