/*
 * Writes a RemoteConfiguration into the MyPreferences store under the keys StoredConfigState reads
 * at startup, and returns the editor after applying it.
 */
package app.profile2

import android.content.Context
import android.content.SharedPreferences
import app.ui.util.RemoteConfiguration

internal class SaveConfigAction(private val owner: StoredConfigState, private val config: RemoteConfiguration) : () -> SharedPreferences.Editor {
    override fun invoke(): SharedPreferences.Editor {
        return owner.context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
            .edit()
            .also { editor ->
                editor.putString("storedConfiguration", config.values.toString())
                // With a null version this key is not touched, so any earlier stored version
                // stays.
                config.version?.let { version ->
                    editor.putString("storedConfigurationVersion", version)
                }
                editor.apply()
            }
    }
}
