/*
 * Walks the change-email flow page by page: a PIN mailed to the current address, the new address,
 * a PIN mailed to that address, then confirmation. openFlow turns the feature on through remote
 * configuration before opening the settings. Each PIN is read back from the server with pinFor,
 * which takes a purpose and an address, and runUiUntil waits until a PIN exists. The second test
 * only checks that a PIN one digit off for the current address shows invalid_pin.
 */
package com.sellerex.id.ui.changeemail

import accountserver.AccountServer
import android.widget.EditText
import app.ui.util.RemoteConfiguration
import changeemail.ChangeEmailCompleteFragment
import changeemail.ChangeEmailConfirmFragment
import changeemail.ChangeEmailDialogFragment
import changeemail.ChangeEmailPinFragment
import changeemail.FutureEmailFragment
import changeemail.PinEntryFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.PinEntryView
import host.HostExample.Companion.openSettingsGeneral
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import org.json.JSONObject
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

    /** Taps change email on the settings' General page with email change on, and confirms the current address in the dialog. */
    private fun openFlow(activity: MainActivity): ChangeEmailFlowFragment {
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("showEmailChange", true), "1"))
        tap(openSettingsGeneral(activity), R.id.change_email_button)
        // The confirmation dialog appears after UI work runs, so the test polls until exactly one
        // such dialog has a view.
        val dialog = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ChangeEmailDialogFragment>().singleOrNull()?.view }
        tap(dialog, R.id.positive_button)
        // The extra runUi settles the flow's first page before a caller looks it up with page.
        return runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ChangeEmailFlowFragment>().singleOrNull() }.also { runUi() }
    }

    private fun enterPin(flow: ChangeEmailFlowFragment, type: Class<out androidx.fragment.app.Fragment>, pin: String) {
        // setPin fills the entry view, and tapping the positive button on the same page submits
        // it.
        page(flow, type).findViewById<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(page(flow, type), R.id.positive_button)
    }

    @Test
    fun changesTheEmailWithThePinsOfBothAddresses() {
        server.addAccount("ann@example.com", "Ann")
        val activity = presentLoggedIn(server, "ann@example.com")
        val flow = openFlow(activity)
        // A PIN exists only once the flow has asked for one, so runUiUntil keeps polling pinFor
        // until it returns a value.
        enterPin(flow, ChangeEmailPinFragment::class.java, runUiUntil { server.pinFor("account/identifier.change", "ann@example.com") })
        page(flow, FutureEmailFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText("ann@new.test")
        tap(page(flow, FutureEmailFragment::class.java), R.id.positive_button)
        enterPin(flow, PinEntryFragment::class.java, runUiUntil { server.pinFor("account/identifier.link", "ann@new.test") })
        tap(page(flow, ChangeEmailConfirmFragment::class.java), R.id.positive_button)

        // takeIf turns the old address into null, so polling goes on until the profile store holds
        // the new one.
        assertEquals("ann@new.test", runUiUntil { SupercellId.sharedServices.profileStore.value?.profile?.email?.takeIf { it == "ann@new.test" } })
        assertNotNull(page(flow, ChangeEmailCompleteFragment::class.java))
        // Once the flow has completed, the facade holds no pending email change.
        assertEquals(null, SupercellId.pendingEmailChange)
    }

    @Test
    fun showsInvalidPinForAWrongPinOfTheCurrentAddress() {
        server.addAccount("ann@example.com", "Ann")
        val activity = presentLoggedIn(server, "ann@example.com")
        val flow = openFlow(activity)
        val pin = runUiUntil { server.pinFor("account/identifier.change", "ann@example.com") }
        // Replaces the last digit with the next one modulo 10. For example, 123456 becomes 123457
        // and a final 9 becomes 0, so the PIN keeps its length but is always wrong.
        enterPin(flow, ChangeEmailPinFragment::class.java, pin.dropLast(1) + (pin.last() - '0' + 1) % 10)
        assertEquals("invalid_pin", shownError(activity))
    }
}
