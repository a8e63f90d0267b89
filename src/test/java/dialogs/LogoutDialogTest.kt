package dialogs

import accountserver.AccountServer
import android.app.Activity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference
import java.util.Base64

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
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SupercellId.weakContext = WeakReference(game.applicationContext)
        SupercellId.delegate = HostExample.PrintingDelegate(HostExample.configuration(server.start()))
        SupercellId.useInternalAccountStorage = true
        val claims = Base64.getUrlEncoder().withoutPadding().encodeToString("""{"scid":"scid-ada"}""".toByteArray())
        SupercellId.loadAccount("ada@example.com", "scidtoken.$claims.1", true)
        assertEquals("scid-ada", SupercellId.sharedServices.persistentAccountStorageValue.currentAccount?.supercellId)

        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()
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
