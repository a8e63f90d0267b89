/*
 * Walks the login flow page by page against the account server. enterEmail taps the start screen's
 * Log in, passes the intro and submits an email, and enterPin types a PIN and submits it. The
 * success test uses the PIN the server made, confirms the login and the game connection, then
 * checks the stored account, the server and the back stack. The error test checks the server's
 * error for an unknown email and for a wrong PIN, after which the flow holds no PIN.
 */
package com.sellerex.id.ui.login

import accountserver.AccountServer
import android.widget.EditText
import app.login.ConnectedGameFragment
import app.login.EmailEntryFragment
import app.login.LoginConfirmFragment
import app.login.LoginIntroFragment
import app.login.PinEntryFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.view.PinEntryView
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLogin
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 2: the start screen's Log in button, email, mailed PIN, connect the game, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Opens the login flow from the start screen and sends email from its email page. */
    private fun enterEmail(activity: MainActivity, email: String): LoginFlowFragment {
        tap(activity.window.decorView, R.id.loginButton)
        // single() requires exactly one LoginFlowFragment after Log in is tapped.
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<LoginFlowFragment>().single()
        tap(page(flow, LoginIntroFragment::class.java), R.id.okButton)
        // Each page is fetched through page() before it is used, here for both the text and the
        // tap.
        page(flow, EmailEntryFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText(email)
        tap(page(flow, EmailEntryFragment::class.java), R.id.okButton)
        return flow
    }

    private fun enterPin(flow: LoginFlowFragment, pin: String) {
        page(flow, PinEntryFragment::class.java).findViewById<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(page(flow, PinEntryFragment::class.java), R.id.okButton)
    }

    @Test
    fun logsInWithTheMailedPinAndConnectsTheGame() {
        server.addAccount("lea@example.com", "Lea")
        val activity = presentLogin(server)
        val flow = enterEmail(activity, "lea@example.com")
        // pinFor gives null until the server has made the login PIN, so the PIN is polled for only
        // after the email is sent.
        enterPin(flow, runUiUntil { server.pinFor("login", "lea@example.com") })
        tap(page(flow, LoginConfirmFragment::class.java), R.id.okButton)
        tap(page(flow, ConnectedGameFragment::class.java), R.id.okButton)

        // The current account must already be stored by the time the connected game page is
        // confirmed.
        val account = SupercellId.sharedServices.persistentAccountStorageValue.currentAccount!!
        assertEquals("lea@example.com", account.email)
        assertNotNull(server.account(account.supercellId))
        assertEquals(account, SupercellId.sharedServices.account)
        // Waits until the back stack holds only the profile entry, with no login pages left.
        runUiUntil { activity.backStackEntries.singleOrNull() as? ProfileFragment.BackStackEntry }
    }

    @Test
    fun showsTheServersErrorForAnUnknownEmailAndAWrongPin() {
        server.addAccount("max@example.com", "Max")
        val activity = presentLogin(server)
        // Only max has an account on the server, so this email is unknown.
        val flow = enterEmail(activity, "bob@example.com")
        assertEquals("account_not_found", shownError(activity))

        page(flow, EmailEntryFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText("max@example.com")
        tap(page(flow, EmailEntryFragment::class.java), R.id.okButton)
        val pin = runUiUntil { server.pinFor("login", "max@example.com") }
        // Only the last digit changes, by one up modulo 10: a final 4 becomes 5 and a final 9
        // becomes 0, so the PIN keeps its length but is always wrong.
        enterPin(flow, pin.dropLast(1) + (pin.last() - '0' + 1) % 10)
        assertEquals("invalid_pin", shownError(activity))
        // A refused PIN leaves the flow's pin null.
        assertNull(flow.pin)
    }
}
