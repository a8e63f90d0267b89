package com.sellerex.id.ui.profile

import accountserver.AccountServer
import android.widget.TextView
import app.valvolor.FriendsFragment
import com.sellerex.id.R
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 9: Login presented while an account is logged in opens the own profile home, as a login ends, with the account's name, its friends tab and its inbox count from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class ProfileTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun showsTheAccountsNameFriendsAndRequests() {
        val lea = server.addAccount("lea@example.com", "Lea")
        server.addFriendRequest(lea, server.addAccount("bob@example.com", "Bob"), true)
        server.addFriendRequest(server.addAccount("cid@example.com", "Cid"), lea, true)
        server.addFriendRequest(server.addAccount("dan@example.com", "Dan"), lea, false)
        // A returning player: the game presents Login while Lea is logged in.
        val activity = presentLoggedIn(server, "lea@example.com")

        val profile = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().singleOrNull()?.view }
        assertEquals("Lea", runUiUntil { profile.findViewById<TextView>(R.id.profile_name).text.toString().takeIf { it == "Lea" } })
        val friendsTab = runUiUntil { activity.supportFragmentManager.fragments.single { it is ProfileFragment }.childFragmentManager.fragments.filterIsInstance<FriendsFragment>().singleOrNull()?.view }
        assertEquals(listOf("Bob", "Cid"), runUiUntil { texts(friendsTab).filter { it in setOf("Bob", "Cid") }.sorted().takeIf { it.size == 2 } })
        // The received request from Dan is the inbox's one message.
        assertEquals("1", runUiUntil { profile.findViewById<TextView>(R.id.profile_messages_indicator).text.toString().takeIf { it == "1" } })
    }
}
