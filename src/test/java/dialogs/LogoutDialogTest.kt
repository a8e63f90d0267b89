package dialogs

import accountserver.AccountServer
import android.view.View
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the log-out dialog's OK button logs the current account out of the SDK's own storage. */
@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {
    private val server = AccountServer()

    @After
    fun stop() {
        SupercellId.useInternalAccountStorage = false
        server.close()
    }

    @Test
    fun okLogsOutTheCurrentAccount() {
        val game = HostExample.startSession(server)
        server.addAccount("ada@example.com", "Ada")
        HostExample.logIn(server, "ada@example.com")

        // Login while Ada is logged in opens her profile home; her account stays until the dialog's OK.
        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()
        assertEquals("ada@example.com", SupercellId.sharedServices.persistentAccountStorageValue.currentAccount?.email)
        val dialog = LogoutDialogFragment()
        activity.showDialog(dialog, "popupDialog")
        HostExample.runUi()
        dialog.requireView().findViewById<View>(R.id.okButton).performClick()
        HostExample.runUi()

        assertNull(SupercellId.sharedServices.persistentAccountStorageValue.currentAccount)
        assertNull(SupercellId.sharedServices.currentAccount)
    }

    @Test
    fun aRefusedTokenForgetsTheAccountAndLogsOut() {
        HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        HostExample.logIn(server, "ann@example.com")
        val token = SupercellId.sharedServices.currentAccount!!.scidToken
        server.expireToken(token)

        SupercellId.sharedServices.accountClient.request("profile.get", emptyMap())
        HostExample.runUiUntil { SupercellId.sharedServices.persistentAccountStorageValue.accounts.values.takeIf { stored -> stored.none { it.scidToken == token } } }
        assertNull(SupercellId.sharedServices.currentAccount)
    }
}
