/*
 * Checks the settings page's nickname dialog against a local AccountServer, on a phone-sized
 * portrait screen. Each test logs in with presentLoggedIn, opens the dialog with the current name
 * and the same result callback the settings page wires, types into the edit text and taps
 * continue. One test polls profile.get until the trimmed new name is stored. The other checks the
 * errors shown for a blank name and for an over-long one.
 */
package app.profile

import accountserver.AccountServer
import android.os.Bundle
import android.widget.EditText
import app.functional.TripleArgAction
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import dialogs.ButtonChoice
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 23: the nickname dialog of the settings page sends the new name with profile.set to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class NicknameDialogTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Opens the dialog as the settings page's change-name button does, with the same callback. */
    private fun openNicknameDialog(activity: MainActivity): NicknameDialog {
        // The present name goes into the dialog as its currentNicknameKey argument.
        val dialog = NicknameDialog().apply { arguments = Bundle().apply { putString("currentNicknameKey", "Ann") } }
        activity.showDialog(dialog, "popupDialog")
        // The callback is set after showDialog. It sends a profile update only when the positive
        // button was chosen and the name is non-null.
        dialog.callback = TripleArgAction { _, result, nick ->
            if (result == ButtonChoice.POSITIVE && nick != null) {
                a_2.h(SupercellId.sharedServices.profileState().updateProfile(name = nick), a_2.l(dialog), ShowErrorFunction)
            }
        }
        // runUi lets the dialog's view be created before the test calls requireView.
        runUi()
        return dialog
    }

    private fun enterNickname(dialog: NicknameDialog, nickname: String) {
        dialog.requireView().findViewById<EditText>(R.id.nickname_edit_text).setText(nickname)
        tap(dialog.requireView(), R.id.continue_button)
    }

    @Test
    fun changesTheNicknameOnTheServer() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann")
        enterNickname(openNicknameDialog(activity), "  Annie ")
        val api = SupercellId.sharedServices.profileApi
        // The server is polled with profile.get until the stored name equals the trimmed entry:
        // the two leading spaces and the one trailing space are gone.
        assertEquals("Annie", runUiUntil { runBlocking { api.handleResponseData(api.requestAsync("profile.get").await()) }.getJSONObject("name").getString("name").takeIf { it == "Annie" } })
    }

    @Test
    fun showsItsErrorForAnEmptyOrRejectedNickname() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann")
        val dialog = openNicknameDialog(activity)
        enterNickname(dialog, "   ")
        // Three spaces count as too short and the error is read right away, without waiting.
        assertEquals("profile_name_too_short", shownError(activity))

        enterNickname(dialog, "A".repeat(20))
        // The 20-letter name's error is awaited with runUiUntil, because it may show up later than
        // the blank-name error.
        assertEquals("profile_name_too_long", runUiUntil { shownError(activity)?.takeIf { it == "profile_name_too_long" } })
    }
}
