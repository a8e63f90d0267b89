package app.ui.util

import accountserver.AccountServer
import com.sellerex.id.SupercellId
import host.HostExample
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 19: once remote config enables the websocket, a friend request that the server pushes shows in the overlay over the game. */
@RunWith(RobolectricTestRunner::class)
class NotificationOverlayTest {
    private val server = AccountServer()

    @After
    fun stop() {
        SupercellId.onWindowClientStop()
        server.close()
    }

    @Test
    fun aPushedFriendRequestShowsOverTheGame() {
        val game = HostExample.startSession(server)
        SupercellId.delegate = HostExample.PrintingDelegate(HostExample.configuration(server.baseUrl()).copy(_gameAccountToken = "game-1"))
        server.addAccount("ann@example.com", "Ann")
        server.addAccount("bob@example.com", "Bob")
        HostExample.logIn(server, "bob@example.com")
        val bobToken = SupercellId.sharedServices.currentAccount!!.scidToken
        HostExample.logIn(server, "ann@example.com")
        SupercellId.onWindowClientStart(game)
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("webSocket", true).put("webSocketNotifications", true), "1"))
        HostExample.runUi()

        SupercellId.sharedServices.accountClient.request("friends.createRequest", bobToken, mapOf("scids" to "[\"${SupercellId.sharedServices.currentAccount!!.supercellId}\"]"))

        val dialog = HostExample.runUiUntil { SupercellId.sharedServices.notificationQueue.dialogRef?.get() }
        HostExample.runUi()
        assertTrue(HostExample.texts(dialog.window!!.decorView).any { "Bob" in it })
    }
}
