package com.sellerex.id.ui.invitefriends

import accountserver.AccountServer
import app.id.model.IngameFriendInfo
import app.ingame.friends.NonFriendsLoader
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import host.HostExample
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The in-game friends that the host hands in, as the in-game friends screen loads them: those not yet friends get
 * their profiles from profiles.list, and adding one sends friends.createRequest. The screen itself waits on the head.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IngameFriendsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun ingameFriendsNotYetFriendsCanBeAdded() {
        val ann = server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        val dan = server.addAccount("dan@example.com", "Dan")
        val eve = server.addAccount("eve@example.com", "Eve")
        server.addFriendRequest(ann, bob, true)
        server.addFriendRequest(dan, ann, false)
        HostExample.startSession(server).also { HostExample.logIn(server, "ann@example.com") }
        SupercellId.ingameFriends = listOf(
            IdIngameFriend("g-bob", bob.scid, "bobby", null, null, false),
            IdIngameFriend("g-dan", dan.scid, "danny", null, null, false),
            IdIngameFriend("g-eve", eve.scid, "evie", "Eve E.", null, true),
            IdIngameFriend("g-zed", "no-such-scid", "zed", null, null, false),
        )
        val services = SupercellId.sharedServices

        val candidates: List<IngameFriendInfo> = runBlocking { a_2.N(services.friendsManager.getFriends(), NonFriendsLoader).await() }
        assertEquals(listOf("g-dan", "g-eve", "g-zed"), candidates.map { it.appAccount })
        assertTrue(candidates[0].profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived)
        assertEquals("Eve", candidates[1].profile.name)
        assertEquals(IdRelationshipStatus.Strangers, candidates[1].profile.relationship)
        // An in-game friend the server does not know stays a stranger without a profile name.
        assertEquals(null, candidates[2].profile.name)

        runBlocking { services.friendsManager.createRequests(listOf(candidates[1].profile.account), null).await() }
        assertEquals("REQUEST_SENT", server.relationshipStatus(ann, eve))
    }
}
