/*
 * Saves when the owner's notification mute ends into the private NotificationQueue preferences and
 * returns the editor it used. The key unmuteData holds that end as epoch milliseconds, or is
 * removed when there is no future end.
 */
package app.ui.util

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

class UnmuteStorage(val owner: NotificationQueue): Function0<SharedPreferences.Editor> {

    override operator fun invoke(): SharedPreferences.Editor {
        val prefs = owner.context.getSharedPreferences("NotificationQueue", Context.MODE_PRIVATE)
        // Only a mute that still lasts is stored
        val unmuteData = (owner.muteUntil?.takeIf { it.after(Date()) })

        val edit = prefs.edit()
        if (unmuteData != null) {
            edit.putLong("unmuteData", unmuteData.time)
        } else {
            edit.remove("unmuteData")
        }
        // apply updates memory at once but writes to disk in the background.
        edit.apply()

        return edit
    }

}
