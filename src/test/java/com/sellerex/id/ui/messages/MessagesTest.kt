/*
 * Gives Lea a friend request from Bob and a season pass donated by her friend Cleo through the
 * server's items.donate call. Presenting Messages opens the inbox, and the test waits for its list
 * before binding every row through the adapter. It checks that the named rows read Cleo then Bob,
 * and confirms Bob's request until the server has Lea and Bob as friends.
 */
package com.sellerex.id.ui.messages

import accountserver.AccountServer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.social.FriendMessagesFragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 14: the Messages presentation opens the inbox, which lists a pending friend request and a received donation; one is accepted. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun listsAPendingFriendRequestAndAReceivedDonationAndAcceptsTheRequest() {
        val lea = server.addAccount("lea@example.com", "Lea")
        val bob = server.addAccount("bob@example.com", "Bob")
        server.addAccount("cleo@example.com", "Cleo")
        server.addFriendRequest(bob, lea, false)
        server.befriend("lea@example.com", "cleo@example.com")
        server.addItem("cleo@example.com", "laser", "season-pass", "SEASON_PASS", true)
        // Cleo donates her paid pass to Lea on the server directly, so Lea's inbox has a received
        // donation before she logs in.
        server.call("cleo@example.com", "items.donate", mapOf("scid" to lea.scid, "application" to "laser", "itemType" to "SEASON_PASS"))

        val activity = presentLoggedIn(server, "lea@example.com", info = PresentationInfo.Messages)
        // A null at any step of this chain, from the fragments down to the list, keeps runUiUntil
        // polling.
        val inbox = runUiUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<MessagesFragment>().singleOrNull()
                    ?.childFragmentManager?.fragments?.filterIsInstance<FriendMessagesFragment>()?.singleOrNull()?.view
                    ?.findViewById<RecyclerView>(R.id.messagesList)?.takeIf { (it.adapter?.itemCount ?: 0) >= 4 }
        }
        // A further runUi lets any remaining UI work finish before the rows are bound.
        runUi()

        // Each row as the list binds it (also those below the visible part): the donation, then the request.
        @Suppress("UNCHECKED_CAST") val adapter = inbox.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Rows are created and bound by hand so that rows off screen are checked too, and the
        // unchecked adapter cast lets any holder type be passed in.
        val rows = (0 until adapter.itemCount).map { i -> adapter.createViewHolder(inbox, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) } }
        // Only rows that have a friend name label are counted, and the rest are skipped.
        val named = rows.filter { it.itemView.findViewById<TextView>(R.id.friendNameLabel) != null }
        assertEquals(listOf("Cleo", "Bob"), named.map { it.itemView.findViewById<TextView>(R.id.friendNameLabel).text.toString() })

        // named[1] is Bob's row, by the order checked just above.
        named[1].itemView.findViewById<View>(R.id.confirmButton).performClick()
        runUiUntil { server.relationshipStatus(lea, bob).takeIf { it == "FRIEND" } }
    }
}
