/*
 * Robolectric tests that drive the young player's login flow in MainActivity against an
 * AccountServer running inside the test. enterEmail presents Login with a modified configuration
 * and taps through the intro, email and PIN pages. It types the PIN that the server recorded for
 * that email. Each test then checks one outcome: either the game gets connected and a profile is
 * shown, or an error appears and the flow stays on the PIN page.
 */
package ui.dorbevel.login

import accountserver.AccountServer
import android.widget.EditText
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.PinEntryView
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLogin
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4: a young player's game logs in with a trusted adult's email and mailed PIN, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DorbeVelLoginFlowTest {
    /**
     * JUnit makes a fresh instance of the class for each test, so each test gets its own server,
     * and stop closes it afterward.
     */
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Presents Login as a young player's game does (with or without its game account token) and sends email. */
    private fun enterEmail(gameAccountToken: String, email: String): Pair<MainActivity, DorbeVelLoginFlowFragment> {
        // The game account token is copied into the configuration as given, so an empty string
        // means the game has no account to bind.
        val activity = presentLogin(server) { it.copy(_isDorbeVel = true, _gameAccountToken = gameAccountToken) }
        tap(activity.window.decorView, R.id.loginButton)
        // single() fails the test unless tapping login opened exactly one flow fragment.
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<DorbeVelLoginFlowFragment>().single()
        tap(page(flow, DorbeVelLoginIntroFragment::class.java), R.id.okButton)
        page(flow, EnterEmailFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText(email)
        tap(page(flow, EnterEmailFragment::class.java), R.id.okButton)
        // A PIN exists on the server only after the email step has reached it, so runUiUntil keeps
        // the UI running until pinFor yields one.
        page(flow, PinEntryFragment::class.java).findViewById<PinEntryView>(R.id.pinEditText)
                .setPin(runUiUntil { server.pinFor("login", email) })
        tap(page(flow, PinEntryFragment::class.java), R.id.okButton)
        return activity to flow
    }

    @Test
    fun logsInWithTheAdultsMailedPinAndConnectsTheGame() {
        server.addAccount("parent@example.com", "Kid")
        val (activity, flow) = enterEmail("game-token-1", "parent@example.com")
        tap(page(flow, DorbeVelLoginConfirmFragment::class.java), R.id.okButton)
        tap(page(flow, DorbeVelLoginGameConnectedFragment::class.java), R.id.okButton)

        // The stored current account, not only the server, must show the adult's email.
        val account = SupercellId.sharedServices.persistentAccountStorageValue.currentAccount!!
        assertEquals("parent@example.com", account.email)
        assertNotNull(server.account(account.supercellId))
        // The test passes only once the back stack holds exactly one entry, and that entry belongs
        // to ProfileFragment.
        runUiUntil { activity.backStackEntries.singleOrNull() as? ProfileFragment.BackStackEntry }
    }

    @Test
    fun staysOnThePinPageWhenNoGameAccountCanBeBound() {
        server.addAccount("parent@example.com", "Kid")
        // With an empty token there is nothing to bind, so the server's binding_not_found error is
        // shown.
        val (activity, flow) = enterEmail("", "parent@example.com")
        assertEquals("binding_not_found", shownError(activity))
        // Pages go intro (0), email (1), PIN (2), so index 2 means the flow did not advance past
        // the PIN page.
        assertEquals(2, flow.requireView().findViewById<FlowPager>(R.id.flowPager).currentItem)
    }
}
