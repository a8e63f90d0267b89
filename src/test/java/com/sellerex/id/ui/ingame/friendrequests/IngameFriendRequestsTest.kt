/*
 * Presents the friend requests screen for Ann, with one request from Bob to her waiting on the
 * server. It waits for the friend name label to show Bob, taps the confirm button in the window,
 * and polls the server until Ann's relation to Bob's scid reads FRIENDS.
 */
package com.sellerex.id.ui.ingame.friendrequests

import accountserver.AccountServer
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import host.HostExample
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 12: the game presents the in-game friend requests; accepting one makes the two friends on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IngameFriendRequestsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun acceptsAReceivedRequest() {
        val ann = server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        // The request goes from Bob to Ann, so on Ann's screen it is a received one she can
        // confirm.
        server.addFriendRequest(bob, ann, false)
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", info = PresentationInfo.FriendRequests)
        // findViewById gives null until the row is laid out, which keeps runUiUntil polling.
        val name = runUiUntil { activity.findViewById<TextView?>(R.id.friendNameLabel) }
        assertEquals("Bob", name.text.toString())

        tap(activity.window.decorView, R.id.confirmButton)
        // The relation can be null or another value before the accept reaches the server, and the
        // takeIf keeps waiting until it reads FRIENDS.
        assertEquals("FRIENDS", runUiUntil { server.relation("ann@example.com", bob.scid)?.takeIf { it == "FRIENDS" } })
    }
}
