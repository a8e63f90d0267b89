/*
 * Deletes the whole ClientState preferences file and reports whether the deletion succeeded.
 */
package app.profile2

import android.content.Context

class ClientStateClearer(val context: Context) : () -> Boolean {
    override fun invoke(): Boolean {
        return context.deleteSharedPreferences("ClientState")
    }
}
