/*
 * Restores GlobalState from the "data" JSON string in the private GlobalState preferences and
 * resets the store to it; a missing or unparseable entry resets it to a default GlobalState.
 */
package app.profile2

import app.id.model.GlobalState
import org.json.JSONException
import org.json.JSONObject

internal class GlobalStateLoader(
    private val owner: SharedStateStore
) : Function0<Unit> {

    override fun invoke() {
        val globalState = owner.context.getSharedPreferences("GlobalState", 0)?.run {
            getString("data", null)?.let {
                try {
                    GlobalState(JSONObject(it))
                } catch (ignored: JSONException) {
                    null
                }
            }
        } ?: GlobalState()
        owner.update(SharedStateStore.StateAction.ResetTo(globalState))
    }

}
