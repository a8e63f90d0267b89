/*
 * Checks two ways the current account is logged out: the settings page's log-out button with its
 * dialog, and a request the server refuses because its token has expired. Both tests start from a
 * HostExample session on a local AccountServer that uses the SDK's own account storage, and both
 * end by checking that no current account is left.
 */
package dialogs

import accountserver.AccountServer
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the settings page's log-out button opens the log-out dialog, whose OK button logs the current account out of the SDK's own storage. */
@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {
    private val server = AccountServer()

    /**
     * startSession turns on the SDK's own account storage on the facade, which outlives the test,
     * so it is turned off here before the server closes.
     */
    @After
    fun stop() {
        SupercellId.useInternalAccountStorage = false
        server.close()
    }

    @Test
    fun theSettingsLogOutButtonsDialogLogsOutTheCurrentAccount() {
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", "Ann")
        HostExample.tap(HostExample.openSettingsGeneral(activity), R.id.logOutButton)
        // The dialog fragment appears only after the tap has been handled, so the test waits up to
        // twenty seconds for its view.
        val dialog = HostExample.runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<LogoutDialogFragment>().singleOrNull()?.view }
        assertEquals(listOf("Log out?", "You can log in again with your email address.", "Cancel", "Log out"), HostExample.texts(dialog))

        // OK has to clear the current account both in the persistent storage and in the session.
        HostExample.tap(dialog, R.id.okButton)
        assertNull(SupercellId.sharedServices.persistentAccountStorageValue.currentAccount)
        assertNull(SupercellId.sharedServices.currentAccount)
    }

    @Test
    fun aRefusedTokenForgetsTheAccountAndLogsOut() {
        HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        HostExample.logIn(server, "ann@example.com")
        val token = SupercellId.sharedServices.currentAccount!!.scidToken
        // Once the token has expired, the next request made with it is refused. The test does not
        // wait for that request's result. It waits until no stored account still holds the token,
        // then checks that the session has no current account.
        server.expireToken(token)

        SupercellId.sharedServices.accountClient.request("profile.get", emptyMap())
        HostExample.runUiUntil { SupercellId.sharedServices.persistentAccountStorageValue.accounts.values.takeIf { stored -> stored.none { it.scidToken == token } } }
        assertNull(SupercellId.sharedServices.currentAccount)
    }
}
