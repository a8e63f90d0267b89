/*
 * Drives registration from the login start screen: the Register link, the intro page, the email
 * page with the address typed twice, the mailed PIN page and the done page. enterEmail is the
 * shared part up to submitting the email; the success test then reads the PIN that the server
 * generated for "create" and enters it, while the refusal test stops at the email step's error.
 * Success is checked in the SDK's persistent account storage, on the server, in the host's
 * connected games and in the activity's back stack.
 */
package com.sellerex.id.ui.register

import accountserver.AccountServer
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import app.register.email.RegisterDoneFragment
import app.register.email.RegisterEnterEmailFragment
import app.register.email.RegisterEnterPinFragment
import app.register.email.RegisterIntroFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.onboarding.OnboardingFlowFragment
import com.sellerex.id.view.PinEntryView
import host.HostExample.Companion.connectedGames
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLogin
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

/** Job 3: the start screen's Register link, email twice, mailed PIN, a new account, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RegisterFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Opens the registration flow through the start screen's link and sends email from its email page. */
    private fun enterEmail(activity: MainActivity, email: String): RegisterFlowFragment {
        // The Register link is a ClickableSpan inside the text, so it is clicked through the
        // span's onClick; single() fails if the text holds no span or several.
        val register = activity.findViewById<TextView>(R.id.register)
        (register.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(register) }
        // Runs the pending fragment transaction so the flow fragment exists when it is looked up.
        runUi()
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<RegisterFlowFragment>().single()
        tap(page(flow, RegisterIntroFragment::class.java), R.id.okButton)
        page(flow, RegisterEnterEmailFragment::class.java).findViewById<EditText>(R.id.emailEditText).setText(email)
        page(flow, RegisterEnterEmailFragment::class.java).findViewById<EditText>(R.id.confirmEditText).setText(email)
        // Lets the UI process both text changes before OK is tapped.
        runUi()
        tap(page(flow, RegisterEnterEmailFragment::class.java), R.id.okButton)
        return flow
    }

    @Test
    fun createsTheAccountWithTheMailedPin() {
        val activity = presentLogin(server)
        val flow = enterEmail(activity, "new@example.com")
        // The PIN exists only once the server has handled the email step, so it is polled until
        // non-null.
        page(flow, RegisterEnterPinFragment::class.java).findViewById<PinEntryView>(R.id.pinEditText)
                .setPin(runUiUntil { server.pinFor("create", "new@example.com") })
        tap(page(flow, RegisterEnterPinFragment::class.java), R.id.okButton)
        tap(page(flow, RegisterDoneFragment::class.java), R.id.okButton)

        // The done page leaves the new account as current; the !! fails the test if it does not.
        val account = SupercellId.sharedServices.persistentAccountStorageValue.currentAccount!!
        assertEquals("new@example.com", account.email)
        assertNotNull(server.account(account.supercellId))
        // The registration connected the game (bind): the host hears it among the account's games.
        assertEquals(listOf("laser"), connectedGames())
        // Polled because onboarding is pushed after the done page; singleOrNull requires it to be
        // the back stack's only entry.
        runUiUntil { activity.backStackEntries.singleOrNull() as? OnboardingFlowFragment.BackStackEntry }
    }

    @Test
    fun refusesAnEmailAlreadyInUse() {
        // An existing account with this address makes the email step fail before any PIN page.
        server.addAccount("taken@example.com", "Taken")
        val activity = presentLogin(server)
        enterEmail(activity, "taken@example.com")
        assertEquals("email_already_in_use", shownError(activity))
    }
}
