package app.donation

import android.app.Activity
import android.app.AlertDialog
import com.sellerex.id.SupercellId
import java.util.Date

/**
 * Offers to mute invites to play; a yes keeps dismissible notifications out of the overlay for a
 * day (the lifetime a notification gets when it names none) and stores that through the queue.
 */
class MuteInvitesDialog(private val activity: Activity) {
    fun show() {
        val queue = SupercellId.sharedServices.notificationQueue
        AlertDialog.Builder(activity)
            .setMessage(SupercellId.sharedServices.localizer.getAsset("account_notification_mute_invites"))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                queue.muteUntil = Date(System.currentTimeMillis() + 86400000L)
                queue.start()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
