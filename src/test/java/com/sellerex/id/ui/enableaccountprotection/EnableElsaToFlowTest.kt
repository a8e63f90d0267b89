/*
 * Drives the account-protection flow through its pages: the PIN mailed to the account, saving the
 * recovery codes, a typed phone number and the PIN texted to it, then confirmation. openFlow sets
 * remote configuration that shows protection and lists Finland as the only SMS region.
 * openPhonePage continues up to the phone page, which two tests share. PINs are read back from the
 * server under the purpose and address the flow used. The last test sends an email PIN one digit
 * off and expects invalid_pin.
 */
package com.sellerex.id.ui.enableaccountprotection

import accountserver.AccountServer
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.elsato.ElsaToIntroFragment
import app.elsato.EnableElsaToCompleteFragment
import app.elsato.EnableElsaToConfirmFragment
import app.elsato.EnableElsaToPhoneFragment
import app.elsato.EnterEmailPinFragment
import app.elsato.EnterPinPage
import app.elsato.RecoveryCodesFragment
import app.ui.util.RemoteConfiguration
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.PinEntryView
import dialogs.RegionListDialogFragment
import host.HostExample.Companion.openSettingsGeneral
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import host.HostExample.Companion.texts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 26: enable account protection: email PIN, recovery codes, a typed phone number (Play services, and so the
 * number hint and the SMS retriever, are absent) and its texted PIN, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class EnableElsaToFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Logs in with account protection shown and SMS to Finland configured, and taps activate on the settings' General page. */
    private fun openFlow(email: String): Pair<MainActivity, EnableElsaToFlowFragment> {
        server.addAccount(email, "Ann")
        val activity = presentLoggedIn(server, email)
        // smsRegions holds only FI, so the region-list test expects exactly one letter header and
        // one region row.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("showElsaTo", true).put("smsRegions", JSONArray().put("FI")), "1"))
        tap(openSettingsGeneral(activity), R.id.account_recovery_button)
        // The flow appears only after UI work runs following the tap, so the test polls for it and
        // runs the UI once more before reading its first page.
        val flow = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<EnableElsaToFlowFragment>().singleOrNull() }.also { runUi() }
        tap(page(flow, ElsaToIntroFragment::class.java), R.id.positive_button)
        return activity to flow
    }

    private fun openPhonePage(): EnableElsaToFlowFragment {
        val (_, flow) = openFlow("ann@example.com")
        enterPin(flow, EnterEmailPinFragment::class.java, runUiUntil { server.pinFor("account/elsaTo.modify", "ann@example.com") })
        // The codes-saved row is ticked first, and the positive button then moves on to the phone
        // page.
        tap(page(flow, RecoveryCodesFragment::class.java), R.id.codesSavedCheckBoxRow)
        tap(page(flow, RecoveryCodesFragment::class.java), R.id.positive_button)
        return flow
    }

    private fun enterPin(flow: EnableElsaToFlowFragment, type: Class<out Fragment>, pin: String) {
        page(flow, type).findViewById<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(page(flow, type), R.id.positive_button)
    }

    @Test
    fun protectsTheAccountWithTheEmailAndPhonePinsAndRecoveryCodes() {
        val flow = openPhonePage()
        // The number is typed with spaces, but its PIN is read under the unspaced number, so the
        // test expects the flow to send it without spaces.
        page(flow, EnableElsaToPhoneFragment::class.java).findViewById<EditText>(R.id.phoneEditText).setText("+358 40 1234567")
        tap(page(flow, EnableElsaToPhoneFragment::class.java), R.id.positive_button)
        enterPin(flow, EnterPinPage::class.java, runUiUntil { server.pinFor("account/recoveryIdentifier.link", "+358401234567") })
        tap(page(flow, EnableElsaToConfirmFragment::class.java), R.id.positive_button)

        // Polls until elsaTo is set. A freshly protected account is expected to have 10 unused
        // recovery codes.
        val elsaTo = runUiUntil { SupercellId.sharedServices.profileStore.value?.profile?.elsaTo }
        assertEquals(10, elsaTo.remainingCodes)
        assertNotNull(page(flow, EnableElsaToCompleteFragment::class.java))
    }

    @Test
    fun listsTheSmsRegionsUnderTheirLetter() {
        val flow = openPhonePage()
        // The phone page is taken from the flow's child fragments because the region dialog is
        // attached to the phone page's own child fragment manager.
        val phonePage = flow.childFragmentManager.fragments.filterIsInstance<EnableElsaToPhoneFragment>().single()
        tap(phonePage.requireView(), R.id.phoneRegionButton)
        val dialog = runUiUntil { phonePage.childFragmentManager.findFragmentByTag("regionListDialog") as RegionListDialogFragment? }
        // The texts are a letter header followed by the region row. The name is padded with
        // spaces, and the dialing code is wrapped in U+202A left-to-right embedding and U+202C pop
        // directional formatting.
        assertEquals(listOf("F", "Finland   \u202a(+358)\u202c"), texts(dialog.requireView().findViewById<RecyclerView>(R.id.list)))
    }

    @Test
    fun showsInvalidPinForAWrongEmailPin() {
        val (activity, flow) = openFlow("ann@example.com")
        val pin = runUiUntil { server.pinFor("account/elsaTo.modify", "ann@example.com") }
        // Bumps the last digit modulo 10, so 111119 becomes 111110: the same length, but always
        // wrong.
        enterPin(flow, EnterEmailPinFragment::class.java, pin.dropLast(1) + (pin.last() - '0' + 1) % 10)
        assertEquals("invalid_pin", shownError(activity))
    }
}
