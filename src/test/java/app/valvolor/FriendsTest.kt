/*
 * Checks the session's friends store against a local AccountServer, seeded with six accounts and
 * four requests in both directions, some accepted and some still pending. getFriends splits them
 * into friends, received invites and sent invites. Accepting the received invite changes the
 * relationship on the server. createRequests reports a result for each account, and afterwards the
 * store's current value lists the new friend.
 */
package app.valvolor

import accountserver.AccountServer
import app.ui.util.Either
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import host.HostExample
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The friends list against the stand-in server, through the session's friends store that the friends tab reads:
 * friends.list, accepting a received request and sending new ones. The screen itself waits on the public profile screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun friendsAndRequestsComeFromTheServerAndChangeIt() {
        val ann = server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        val cid = server.addAccount("cid@example.com", "Cid")
        val dan = server.addAccount("dan@example.com", "Dan")
        val eve = server.addAccount("eve@example.com", "Eve")
        val fay = server.addAccount("fay@example.com", "Fay")
        // The first argument sends the request and the boolean marks it accepted. The two accepted
        // ones make friends in either direction, the pending one received becomes a received
        // invite, and the pending one sent becomes a sent invite.
        server.addFriendRequest(ann, bob, true)
        server.addFriendRequest(cid, ann, true)
        server.addFriendRequest(dan, ann, false)
        server.addFriendRequest(ann, eve, false)
        HostExample.startSession(server).also { HostExample.logIn(server, "ann@example.com") }
        val store = SupercellId.sharedServices.friendsStore

        val friends = runBlocking { store.getFriends().await() }
        // mapNotNull drops friends without a name, and sorting keeps the check independent of
        // server order.
        assertEquals(listOf("Bob", "Cid"), friends.friends.mapNotNull { it.name }.sorted())
        assertEquals(listOf("Dan"), friends.receivedInvites.map { it.name })
        assertEquals(listOf("Eve"), friends.sentInvites.map { it.name })

        // single() requires exactly one received invite and throws otherwise.
        val accepted = runBlocking { store.acceptRequest(friends.receivedInvites.single().account).await() }
        assertTrue(accepted.relationship is IdRelationshipStatus.Acquaintance.Friends)
        assertEquals("FRIEND", server.relationshipStatus(ann, dan))

        // A request to an account the server does not know fails for that account alone.
        val faysAccount = IdIngameFriend("g-1", fay.scid, null, null, null, false).account
        val unknown = IdIngameFriend("g-2", "no-such-scid", null, null, null, false).account
        // The unknown scid is listed first, yet each account is checked by key in the returned
        // map, not by position.
        val sent = runBlocking { store.createRequests(listOf(unknown, faysAccount), null).await() }
        // Here Left holds a successful request and Right the failure for the unknown account.
        assertTrue(sent.getValue(faysAccount) is Either.Left)
        assertTrue(sent.getValue(unknown) is Either.Right)
        assertEquals("REQUEST_SENT", server.relationshipStatus(ann, fay))
        HostExample.runUi()
        // After runUi the store's cached value, read through leftValue, holds the newly accepted
        // friend beside the two earlier ones.
        assertEquals(listOf("Bob", "Cid", "Dan"), store.value!!.leftValue()!!.friends.mapNotNull { it.name }.sorted())
    }
}
