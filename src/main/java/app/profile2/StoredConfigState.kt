/*
 * Keeps the current RemoteConfiguration, loading it from MyPreferences when constructed and
 * persisting later changes. ResetTo replaces the state outright, ignoring the previous value.
 */
package app.profile2

import android.content.Context
import app.ui.util.RemoteConfiguration
import org.json.JSONException
import org.json.JSONObject

class StoredConfigState(val context: Context) : ObservableValue<RemoteConfiguration>() {
    sealed class StoredConfigAction private constructor() : Reducer<RemoteConfiguration?> {
        data class ResetTo(val state: RemoteConfiguration) : StoredConfigAction() {
            override fun invoke(old: RemoteConfiguration?): RemoteConfiguration = state
        }
    }

    init {
        val sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // Falls back to an empty configuration when nothing is stored or it can't be parsed
        val values = sharedPreferences.getString("storedConfiguration", null)?.let { stored ->
            try {
                JSONObject(stored)
            } catch (e: JSONException) {
                null
            }
        } ?: JSONObject()
        // The version is read separately and may be null.
        update(
            StoredConfigAction.ResetTo(
                RemoteConfiguration(values, sharedPreferences.getString("storedConfigurationVersion", null))
            )
        )
    }

    override fun onStateChanged(old: RemoteConfiguration?, new: RemoteConfiguration?) {
        // Saving happens only when old and new are both non-null and differ, so a first state set
        // while old is null is not written back; the save is handed on as a SaveConfigAction.
        if (old != null && new != null && (old != new)) {
            io.sentry.android.ndk.a_2.L(SaveConfigAction(this, new))
        }
    }
}
