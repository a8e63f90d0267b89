/*
 * Presents the invite-to-play screen for Ann with an invite type and a JSON payload. It checks
 * that her friend Bob is listed and taps add. It then reads the first invite the server stored to
 * confirm that its invitee, type and payload match what was presented.
 */
package com.sellerex.id.ui.ingame.invite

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

/** The game presents the invite-to-play screen; inviting a friend leaves the invite with its type and payload on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IngameInviteToPlayTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun invitesAFriend() {
        server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        server.befriend("ann@example.com", "bob@example.com")
        // The type and payload given here are the values the stored invite must carry unchanged.
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", info = PresentationInfo.InviteToPlay("clan", "{\"clan\":7}"))
        assertEquals("Bob", runUiUntil { activity.findViewById<TextView?>(R.id.friendNameLabel) }.text.toString())

        tap(activity.window.decorView, R.id.addButton)
        // firstOrNull gives null until the invite reaches the server, so the UI runs until one is
        // stored.
        val invite = runUiUntil { server.invites().firstOrNull() }
        // The invitee is compared with Bob's scid, not with his name.
        assertEquals(listOf(bob.scid, "clan", "{\"clan\":7}"), listOf(invite.getString("invitee"), invite.getString("type"), invite.getString("payload")))
    }
}
