/*
 * Checks three things: asking for the own profile makes the delegate hear the account's friends,
 * the notification badge counts an incoming friend request, and accepting that request reports a
 * changed friend list. Two queues keep the friends answer apart from the friendsChanged callback,
 * so each assertion polls only the queue its step fills. Names are compared as sets, so the order
 * in which the delegate reports friends does not matter.
 */
package com.sellerex.id

import accountserver.AccountServer
import host.HostExample.Companion.configuration
import host.HostExample.Companion.logIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.startSession
import host.HostExample.PrintingDelegate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue

/**
 * Job 21: the host asks for the own profile; the stores take it and the delegate hears the account's friends, then
 * friendsChanged when an accepted request (job 10) adds a friend.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileInfoTest {
    private val server = AccountServer()
    private val answers = LinkedBlockingQueue<List<String>>()
    private val changes = LinkedBlockingQueue<List<String>>()

    @After
    fun stop() = server.close()

    private inner class Game(config: IdConfiguration) : SupercellIdDelegate by PrintingDelegate(config) {
        override fun friends(friends: Array<IdFriend>) {
            answers.add(friends.map { it.name })
        }

        override fun friendsChanged(friends: Array<IdFriend>) {
            changes.add(friends.map { it.name })
        }
    }

    @Test
    fun theDelegateHearsTheFriendsAndTheirChangesAndTheBadgeCountsTheRequests() {
        startSession(Game(configuration(server.start())))
        // Each display name is the address prefix with its first letter upper-cased, which gives
        // the names the assertions expect.
        listOf("ann", "bob", "cat", "dan").forEach { server.addAccount("$it@example.com", it.replaceFirstChar(Char::uppercase)) }
        server.befriend("ann@example.com", "bob@example.com")
        server.befriend("ann@example.com", "cat@example.com")
        val ann = server.scidOf("ann@example.com")
        // The fourth account sends the request to the first account's scid, passed as a JSON array
        // string. This is the one received invite the badge counts later.
        server.call("dan@example.com", "friends.createRequest", mapOf("scids" to "[\"$ann\"]"))
        // Dan has played this game, so he counts as the game's friend once accepted.
        logIn(server, "dan@example.com")
        // The later logIn decides whose friends and badge are asserted below.
        logIn(server, "ann@example.com")

        SupercellId.requestProfileInfo()
        assertEquals(setOf("Bob", "Cat"), runUiUntil { answers.poll() }.toSet())
        assertEquals(1, runUiUntil { SupercellId.sharedServices.getNotificationBadge().value?.receivedInvites })

        // Builds the requester's account from an in-game friend entry that carries only its scid,
        // which is the form acceptRequest takes.
        val dan = IdIngameFriend("g-1", server.scidOf("dan@example.com"), null, null, null, false).account
        // runBlocking waits for the acceptance to finish before the test polls for the
        // friendsChanged answer.
        runBlocking { SupercellId.sharedServices.friendsManager.acceptRequest(dan).await() }
        assertEquals(setOf("Bob", "Cat", "Dan"), runUiUntil { changes.poll() }.toSet())
    }
}
