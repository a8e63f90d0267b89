/*
 * Protects an account directly through the API, then drives the deactivation flow from settings
 * using the PIN mailed for disabling. openFlow does the protection in one blocking sequence: an
 * email PIN token, a phone PIN token for the recovery identifier and a recovery-codes token all go
 * to elsaTo.enable. It then refetches the profile and waits for elsaTo to be set before turning on
 * the remote flags and opening settings. The tests check that a correct PIN clears elsaTo and the
 * pending deactivation, and that a wrong PIN leaves protection in place.
 */
package com.sellerex.id.ui.deactivateaccountprotection

import accountserver.AccountServer
import app.deactivation.DeactivateIntroFragment
import app.deactivation.DeactivatePinFragment
import app.elsato.ChangeElsaToDialog
import app.ui.util.RemoteConfiguration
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
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 27: deactivate account protection with the mailed PIN, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DeactivateElsaToFlowTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Logs in, protects the account with the protection requests, and chooses deactivate from the settings' General page. */
    private fun openFlow(email: String): Pair<MainActivity, DeactivateElsaToFlowFragment> {
        server.addAccount(email, "Ann")
        val activity = presentLoggedIn(server, email)
        val api = SupercellId.sharedServices.api
        // Each await finishes one request before the next starts, because each completion needs
        // the state its start returned.
        runBlocking {
            val emailState = api.pinAuthentication.startPinAuthentication(email, "account/elsaTo.modify").await()
            // The PIN is read from the server under the same purpose and address that the start
            // call used.
            val emailToken = api.pinAuthentication.completePinAuthentication(emailState, server.pinFor("account/elsaTo.modify", email), "account/elsaTo.modify").await()
            // The phone number is sent with the PHONE type, and its PIN is later read back under
            // the same unspaced number.
            val phoneState = api.pinAuthentication.startPinAuthentication("+358401234567", "account/recoveryIdentifier.link", "PHONE").await()
            val phoneToken = api.pinAuthentication.completePinAuthentication(phoneState,
                    server.pinFor("account/recoveryIdentifier.link", "+358401234567"), "account/recoveryIdentifier.link").await()
            // The second element of the result is the token elsaTo.enable takes as
            // recoveryCodesToken.
            val codes = api.generateRecoveryCodes().await()
            api.client.request("elsaTo.enable", mapOf("accountAuthenticationToken" to emailToken,
                    "recoveryIdentifierAuthenticationToken" to phoneToken, "recoveryCodesToken" to codes.second)).await()
        }
        // Fetching the profile and then polling until elsaTo is non-null makes the settings page
        // open with the protected profile.
        SupercellId.sharedServices.profileStore.fetchProfile()
        runUiUntil { SupercellId.sharedServices.profileStore.value?.profile?.elsaTo }
        // Both flags are set only after the profile shows protection, and settings are opened
        // after that.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("showElsaTo", true).put("elsaToDeactivate", true), "1"))
        tap(openSettingsGeneral(activity), R.id.account_recovery_button)
        tap(runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ChangeElsaToDialog>().singleOrNull()?.view }, R.id.deactivate_button)
        val flow = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<DeactivateElsaToFlowFragment>().singleOrNull() }.also { runUi() }
        // The tests read the disable PIN only after this tap on the intro page.
        tap(page(flow, DeactivateIntroFragment::class.java), R.id.positive_button)
        return activity to flow
    }

    private fun enterPin(flow: DeactivateElsaToFlowFragment, pin: String) {
        page(flow, DeactivatePinFragment::class.java).findViewById<PinEntryView>(R.id.pinEditText).setPin(pin)
        tap(page(flow, DeactivatePinFragment::class.java), R.id.positive_button)
    }

    @Test
    fun disablesTheProtectionWithTheMailedPin() {
        val (_, flow) = openFlow("ann@example.com")
        // A deactivation is pending on the facade while the flow is open.
        assertNotNull(SupercellId.pendingElsaToDeactivate)
        enterPin(flow, runUiUntil { server.pinFor("account/elsaTo.disable", "ann@example.com") })

        // Polls until the profile store reports no protection, meaning elsaTo is null.
        runUiUntil { SupercellId.sharedServices.profileStore.value?.profile?.takeIf { it.elsaTo == null } }
        assertNull(SupercellId.pendingElsaToDeactivate)
    }

    @Test
    fun showsInvalidPinForAWrongPin() {
        val (activity, flow) = openFlow("ann@example.com")
        val pin = runUiUntil { server.pinFor("account/elsaTo.disable", "ann@example.com") }
        // Bumps the last digit modulo 10, so 654329 becomes 654320: the same length, but always
        // wrong.
        enterPin(flow, pin.dropLast(1) + (pin.last() - '0' + 1) % 10)
        assertEquals("invalid_pin", shownError(activity))
        // A rejected PIN leaves the profile's protection in place.
        assertNotNull(SupercellId.sharedServices.profileStore.value?.profile?.elsaTo)
    }
}
