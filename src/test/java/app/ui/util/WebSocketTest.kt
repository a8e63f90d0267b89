/*
 * Tests what arrives over the websocket once remote configuration turns it on. Pushed friend
 * requests show as dialogs over the game window, a paid item shows and is acknowledged to the
 * server, and friends coming online reach the host's presences. logIn starts a session with a game
 * account token, starts the window client, sets the given keys to true in the remote
 * configuration, then adds and logs in each email. After undoes this in reverse order: it
 * dismisses any notification dialog, stops the window client, clears the remote configuration and
 * closes the server.
 */
package app.ui.util

import accountserver.AccountServer
import android.net.Uri
import android.util.Base64
import android.view.View
import app.protocol.Platform
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.ClientToken
import host.HostExample
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 19 and 20: what the server pushes over the websocket once remote config enables it. */
@RunWith(RobolectricTestRunner::class)
class WebSocketTest {
    private val server = AccountServer()

    @After
    fun stop() {
        SupercellId.sharedServices.notificationQueue.dismissDialog()
        SupercellId.onWindowClientStop()
        // RemoteConfiguration(null, null) clears the keys that logIn set, so the next test does
        // not start with them.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(null, null))
        server.close()
    }

    /**
     * The game window starts, remote config turns on the websocket with keys, then each of emails logs in (the last one
     * stays the session's account). Gives their scid tokens by email.
     */
    private fun logIn(keys: List<String>, vararg emails: String): Map<String, String> {
        val game = HostExample.startSession(server) { it.copy(_gameAccountToken = "game-1") }
        SupercellId.onWindowClientStart(game)
        // Each named key is put as true, for example webSocket and webSocketNotifications.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().apply { keys.forEach { put(it, true) } }, "1"))
        return emails.associateWith {
            // Display names are the part before @ with its first letter upper-cased: an address
            // starting bob@ gives Bob.
            server.addAccount(it, it.substringBefore('@').replaceFirstChar(Char::uppercase))
            // Each login becomes the session's account, so only the last email stays logged in,
            // while the earlier tokens still serve the direct requests below.
            HostExample.logIn(server, it)
        }.also { HostExample.runUi() }
    }

    /**
     * The scid is read as JSON from the token's second dot-separated part, decoded as URL-safe
     * Base64. A token with no dot would throw here.
     */
    private fun scid(token: String) = JSONObject(String(Base64.decode(token.split('.')[1], Base64.URL_SAFE))).getString("scid")

    @Test
    fun aPushedFriendRequestShowsOverTheGame() {
        val tokens = logIn(listOf("webSocket", "webSocketNotifications"), "bob@example.com", "cat@example.com", "ann@example.com")

        // The request is sent with another account's token, so the session's account is the one
        // receiving it. The result is not awaited.
        SupercellId.sharedServices.accountClient.request("friends.createRequest", tokens["bob@example.com"], mapOf("scids" to "[\"${scid(tokens["ann@example.com"]!!)}\"]"))

        // Waits until the notification queue holds a live dialog reference.
        val dialog = HostExample.runUiUntil { SupercellId.sharedServices.notificationQueue.dialogRef?.get() }
        HostExample.runUi()
        assertTrue(HostExample.texts(dialog.window!!.decorView).any { "Bob" in it })

        // Declining closes that dialog; the game window stays, and so do the live notifications.
        dialog.findViewById<View>(R.id.rejectButton).performClick()
        // Waits until the declined dialog has stopped showing before the second request, so that a
        // new dialog can be told apart.
        HostExample.runUiUntil { dialog.takeIf { !it.isShowing } }
        SupercellId.sharedServices.accountClient.request("friends.createRequest", tokens["cat@example.com"], mapOf("scids" to "[\"${scid(tokens["ann@example.com"]!!)}\"]"))
        // takeIf skips the declined dialog in case the reference still points at it.
        val next = HostExample.runUiUntil { SupercellId.sharedServices.notificationQueue.dialogRef?.get()?.takeIf { it !== dialog } }
        HostExample.runUi()
        assertTrue(HostExample.texts(next.window!!.decorView).any { "Cat" in it })
    }

    @Test
    fun aPaidPurchaseShowsOverTheGameAndIsAcknowledged() {
        logIn(listOf("webSocket", "webSocketNotifications"), "ann@example.com")

        // addItem returns the item's id. The test then waits until the server's acks contain
        // "show" followed by that id.
        val item = server.addItem("ann@example.com", "laser", "season-pass", "SEASON_PASS", true)

        HostExample.runUiUntil { SupercellId.sharedServices.notificationQueue.dialogRef?.get() }
        HostExample.runUiUntil { server.acks().takeIf { "show $item" in it } }
    }

    @Test
    fun friendsComingOnlineReachTheHostsPresences() {
        val tokens = logIn(listOf("webSocket", "webSocketPresence"), "bob@example.com", "cat@example.com", "ann@example.com")
        val client = SupercellId.sharedServices.accountClient
        val ann = scid(tokens["ann@example.com"]!!)
        for (friend in listOf("bob@example.com", "cat@example.com")) {
            // Each friend sends a request to the session's account, which accepts it. Both calls
            // are awaited, so the friendships exist before the sockets open.
            client.request("friends.createRequest", tokens[friend], mapOf("scids" to "[\"$ann\"]")).let { kotlinx.coroutines.runBlocking { it.await() } }
            client.request("friends.acceptRequest", tokens["ann@example.com"], mapOf("scid" to scid(tokens[friend]!!))).let { kotlinx.coroutines.runBlocking { it.await() } }
        }

        // The friends' own games open their websockets.
        for (friend in listOf("bob@example.com", "cat@example.com")) {
            // Each friend connects as their own game would: a ClientToken with their account
            // token, encoded URL-safe without line breaks into the token parameter of the
            // session's websocket URL.
            val token = ClientToken.newBuilder().setVersion(1).setPlatform(Platform.PLATFORM_ANDROID).setAppToken("game-2").setAccountToken(tokens[friend]).build()
            val url = Uri.parse(SupercellId.sharedServices.webSocket.url).buildUpon()
                    .appendQueryParameter("token", Base64.encodeToString(token.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)).build().toString()
            OkHttpClient().newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {})
        }

        // Waits until the host's presences hold exactly two accounts, then compares them with the
        // two friends' scids.
        val online = HostExample.runUiUntil { SupercellId.presences.keys.takeIf { it.size == 2 } }
        assertEquals(setOf("bob@example.com", "cat@example.com").map { IdSocialAccount.Scid(scid(tokens[it]!!)) }.toSet(), online)
    }
}
