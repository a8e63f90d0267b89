package com.sellerex.id.ui.changeemail

import accountserver.AccountServer
import android.os.Bundle
import android.widget.EditText
import changeemail.ChangeEmailCompleteFragment
import changeemail.ChangeEmailConfirmFragment
import changeemail.ChangeEmailDialogFragment
import changeemail.ChangeEmailPinFragment
import changeemail.FutureEmailFragment
import changeemail.PinEntryFragment
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.PinEntryView
import dialogs.ButtonChoice
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 25: change email from the settings' dialog, PINs of both addresses, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ChangeEmailFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Confirms the current address in the dialog and pushes the flow as the settings screen does. */
    private fun openFlow(activity: MainActivity, email: String): ChangeEmailFlowFragment {
        val dialog = ChangeEmailDialogFragment().apply { arguments = Bundle().apply { putString("currentEmailKey", email) } }
        dialog.callback = { _, choice, currentEmail, state ->
            if (choice == ButtonChoice.POSITIVE && state != null) {
                val details = IdChangeEmailDetails(currentEmail, state)
                SupercellId.pendingEmailChange = details
                activity.pushEntry(ChangeEmailFlowFragment.BackStackEntry(details), null)
            }
        }
        activity.showDialog(dialog, "popupDialog")
        runUi()
        tap(dialog.requireView(), R.id.positive_button)
        return runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ChangeEmailFlowFragment>().singleOrNull() }.also { runUi() }
    }

    private fun enterPin(flow: ChangeEmailFlowFragment, type: Class<out androidx.fragment.app.Fragment>, pin: String) {
        page(flow, type).findViewById<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(page(flow, type), R.id.positive_button)
    }

    @Test
    fun changesTheEmailWithThePinsOfBothAddresses() {
        server.addAccount("ann@example.com", "Ann")
        val activity = presentLoggedIn(server, "ann@example.com")
        val flow = openFlow(activity, "ann@example.com")
        enterPin(flow, ChangeEmailPinFragment::class.java, runUiUntil { server.pinFor("account/identifier.change", "ann@example.com") })
        page(flow, FutureEmailFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText("ann@new.test")
        tap(page(flow, FutureEmailFragment::class.java), R.id.positive_button)
        enterPin(flow, PinEntryFragment::class.java, runUiUntil { server.pinFor("account/identifier.link", "ann@new.test") })
        tap(page(flow, ChangeEmailConfirmFragment::class.java), R.id.positive_button)

        assertEquals("ann@new.test", runUiUntil { SupercellId.sharedServices.profileStore.value?.profile?.email?.takeIf { it == "ann@new.test" } })
        assertNotNull(page(flow, ChangeEmailCompleteFragment::class.java))
        assertEquals(null, SupercellId.pendingEmailChange)
    }

    @Test
    fun showsInvalidPinForAWrongPinOfTheCurrentAddress() {
        server.addAccount("ann@example.com", "Ann")
        val activity = presentLoggedIn(server, "ann@example.com")
        val flow = openFlow(activity, "ann@example.com")
        val pin = runUiUntil { server.pinFor("account/identifier.change", "ann@example.com") }
        enterPin(flow, ChangeEmailPinFragment::class.java, pin.dropLast(1) + (pin.last() - '0' + 1) % 10)
        assertEquals("invalid_pin", shownError(activity))
    }
}
