package com.sellerex.id.ui.invitefriends

import accountserver.AccountServer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import dialogs.ConfirmationDialog
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host's in-game friends as the in-game friends screen shows them: those not yet friends are listed, and
 * "add all" accepts the request received and sends requests to the others; the one the server doesn't know stays listed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class IngameFriendsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun addAllAddsTheIngameFriendsNotYetFriends() {
        val ann = server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        val dan = server.addAccount("dan@example.com", "Dan")
        val eve = server.addAccount("eve@example.com", "Eve")
        server.addFriendRequest(ann, bob, true)
        server.addFriendRequest(dan, ann, false)
        SupercellId.ingameFriends = listOf(
            IdIngameFriend("g-bob", bob.scid, "bobby", null, null, false),
            IdIngameFriend("g-dan", dan.scid, "danny", null, null, false),
            IdIngameFriend("g-eve", eve.scid, "evie", "Eve E.", null, false),
            IdIngameFriend("g-zed", "no-such-scid", "zed", null, null, false),
        )
        val activity = presentLoggedIn(server, "ann@example.com", info = PresentationInfo.IngameFriends)
        val list = runUiUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<IngameFriendsFragment>().singleOrNull()
                    ?.view?.findViewById<RecyclerView>(R.id.friendsList)?.takeIf { it.findViewById<View>(R.id.addAllFriendsButton) != null }
        }
        // Bob is a friend already; the one the server doesn't know shows its scid and in-game name.
        assertEquals(listOf("no-such-scid", "zed", "Add friend", "Dan", "danny", "Add friend", "Eve", "evie", "Add friend", "Add all 3 friends", "Add all"), texts(list))

        list.findViewById<View>(R.id.addAllFriendsButton).performClick()
        runUi()
        activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().single().requireView()
                .findViewById<View>(R.id.okButton).performClick()
        assertEquals("FRIEND", runUiUntil { server.relationshipStatus(ann, dan).takeIf { it == "FRIEND" } })
        assertEquals("REQUEST_SENT", runUiUntil { server.relationshipStatus(ann, eve).takeIf { it == "REQUEST_SENT" } })
        // The request to the scid the server doesn't know fails: its error is shown and only its row comes back.
        assertEquals(listOf("no-such-scid", "zed", "Add friend", "Add all 1 friends", "Add all"), runUiUntil { texts(list).takeIf { "Dan" !in it && "zed" in it } })
        assertEquals("profile_not_found", shownError(activity))
    }
}
