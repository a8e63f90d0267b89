package com.sellerex.id

import accountserver.AccountServer
import host.HostExample.Companion.configuration
import host.HostExample.Companion.logIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.startSession
import host.HostExample.PrintingDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue

/** Job 21: the host asks for the own profile; the stores take it and the delegate hears the account's friends. */
@RunWith(RobolectricTestRunner::class)
class ProfileInfoTest {
    private val server = AccountServer()
    private val answers = LinkedBlockingQueue<List<String>>()

    @After
    fun stop() = server.close()

    private inner class Game(config: IdConfiguration) : SupercellIdDelegate by PrintingDelegate(config) {
        override fun friends(friends: Array<IdFriend>) {
            answers.add(friends.map { it.name })
        }
    }

    @Test
    fun theDelegateHearsTheFriendsAndTheBadgeCountsTheRequests() {
        startSession(Game(configuration(server.start())))
        listOf("ann", "bob", "cat", "dan").forEach { server.addAccount("$it@example.com", it.replaceFirstChar(Char::uppercase)) }
        server.befriend("ann@example.com", "bob@example.com")
        server.befriend("ann@example.com", "cat@example.com")
        val ann = server.scidOf("ann@example.com")
        server.call("dan@example.com", "friends.createRequest", mapOf("scids" to "[\"$ann\"]"))
        logIn(server, "ann@example.com")

        SupercellId.requestProfileInfo()
        assertEquals(setOf("Bob", "Cat"), runUiUntil { answers.poll() }.toSet())
        assertEquals(1, runUiUntil { SupercellId.sharedServices.getNotificationBadge().value?.receivedInvites })
    }
}
