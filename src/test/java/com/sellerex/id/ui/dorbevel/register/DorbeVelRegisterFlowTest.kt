/*
 * Registers an account for a young player through the DorbeVel register flow, starting from a
 * login screen presented with _isDorbeVel set on the configuration. The register entry is a
 * clickable span inside a text view, so the test calls its single span directly. The flow then
 * goes through the intro, the email and its confirmation, the PIN mailed to that address, and the
 * done page. After that the test checks the new current account, the server's record, the
 * connected games and the onboarding screen.
 */
package com.sellerex.id.ui.dorbevel.register

import accountserver.AccountServer
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import app.dorbevel.register.DorbeVelRegisterDoneFragment
import app.dorbevel.register.EnterEmailFragment
import app.dorbevel.register.EnterPinFragment
import app.dorbevel.register.IntroPageFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.view.PinEntryView
import host.HostExample.Companion.connectedGames
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLogin
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: a young player registers with a trusted adult's email and the PIN mailed to it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DorbeVelRegisterFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun createsTheAccountWithTheAdultsMailedPin() {
        val activity = presentLogin(server) { it.copy(_isDorbeVel = true) }
        val register = activity.findViewById<TextView>(R.id.register)
        (register.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(register) }
        runUi()
        // The flow fragment is looked up once, and page then fetches its child pages as the test
        // advances.
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<DorbeVelRegisterFlowFragment>().single()
        tap(page(flow, IntroPageFragment::class.java), R.id.okButton)
        page(flow, EnterEmailFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText("parent@example.com")
        // The email and confirmation fields are filled with the identical address.
        page(flow, EnterEmailFragment::class.java).findViewById<EditText>(R.id.confirmEditText).setText("parent@example.com")
        tap(page(flow, EnterEmailFragment::class.java), R.id.okButton)
        page(flow, EnterPinFragment::class.java).findViewById<PinEntryView>(R.id.pinEditText)
                .setPin(runUiUntil { server.pinFor("create", "parent@example.com") })
        tap(page(flow, EnterPinFragment::class.java), R.id.okButton)
        tap(page(flow, DorbeVelRegisterDoneFragment::class.java), R.id.okButton)

        // The new account's id comes from the local account store and is then looked up on the
        // server to confirm the server has it.
        val account = SupercellId.sharedServices.persistentAccountStorageValue.currentAccount!!
        assertEquals("parent@example.com", account.email)
        assertNotNull(server.account(account.supercellId))
        // The registration connected the game (bind): the host hears it among the account's games.
        assertEquals(listOf("laser"), connectedGames())
        // Polls until the back stack holds exactly one entry and that entry is the onboarding one.
        runUiUntil { activity.backStackEntries.singleOrNull() as? OnboardingFlowFragment.BackStackEntry }
    }
}
