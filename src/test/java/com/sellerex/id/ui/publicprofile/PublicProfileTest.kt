/*
 * Presents the public profile screen for a profile id while ann is logged in, seeds the
 * AccountServer with accounts and friendships first, and judges each action by the server's own
 * state (relations, reports) or by the error the screen shows. Every test first polls with
 * runUiUntil until the fetched name or error appears, because the profile loads asynchronously,
 * and only then taps; the server is closed after each test.
 */
package com.sellerex.id.ui.publicprofile

import accountserver.AccountServer
import android.widget.TextView
import androidx.viewpager.widget.FlowPager
import app.friends2.ProfileActionsDropDown
import app.friends2.PublicProfileFriendsFragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.model.ProfileImage
import dialogs.ConfirmationDialog
import host.HostExample
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import host.HostExample.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Job 11: another player's public profile, presented by the game for a profile id, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class PublicProfileTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /**
     * The viewer is always ann, and name is passed to presentLoggedIn as her name; the
     * PublicProfile presentation carries only profileId, with its other fields null or
     * ProfileImage.Empty, so the shown name comes from the server.
     */
    private fun presentProfile(profileId: String, name: String? = "Ann") = HostExample.presentLoggedIn(server, "ann@example.com", name,
            PresentationInfo.PublicProfile(profileId, null, null, ProfileImage.Empty, null))

    @Test
    fun sendsAFriendRequestFromTheProfile() {
        val bob = server.addAccount("bob@example.com", "Bob")
        val activity = presentProfile(bob.scid)
        val name = activity.findViewById<TextView>(R.id.profile_name)
        // Reading "Bob" here shows the profile has loaded before its status button is tapped.
        runUiUntil { name.text?.toString()?.takeIf { it == "Bob" } }

        tap(activity.window.decorView, R.id.profile_status_button)
        // Polled because the friend request is sent asynchronously; REQUEST_SENT is the relation
        // as seen from ann towards bob.
        assertEquals("REQUEST_SENT", runUiUntil { server.relation("ann@example.com", bob.scid) })
    }

    @Test
    fun aFriendsProfileListsTheirFriendsAndItsNameOpensTheActionsMenu() {
        server.addAccount("ann@example.com", "Ann")
        val bob = server.addAccount("bob@example.com", "Bob")
        listOf("cid", "dan").forEach { server.addAccount("$it@example.com", it.replaceFirstChar(Char::uppercase)) }
        // Friendships ann–bob, ann–dan and bob–cid make bob's friends exactly Ann and Cid, so Dan,
        // a friend only of ann, must not be listed.
        server.befriend("ann@example.com", "bob@example.com")
        server.befriend("ann@example.com", "dan@example.com")
        server.befriend("bob@example.com", "cid@example.com")
        val activity = presentProfile(bob.scid, null)
        runUiUntil { activity.findViewById<TextView>(R.id.profile_name).text?.toString()?.takeIf { it == "Bob" } }

        // Page 1 of the tab pager is the friends tab; its fragment sits in a page fragment's child
        // manager, so the lookup searches each fragment's childFragmentManager.
        activity.findViewById<FlowPager>(R.id.tab_pager).currentItem = 1
        val friends = runUiUntil { activity.supportFragmentManager.fragments.firstNotNullOfOrNull { page ->
            page.childFragmentManager.fragments.filterIsInstance<PublicProfileFriendsFragment>().singleOrNull()?.view?.let(::texts)?.takeIf { "Cid" in it } } }
        // The filter drops every text but the three names; with the friendships above, Ann and Cid
        // remain and Dan is absent.
        assertEquals(listOf("Ann", "Cid"), friends.filter { it in listOf("Ann", "Cid", "Dan") }.sorted())

        // Tapping the name opens the actions drop-down, whose three entries are checked in order.
        tap(activity.window.decorView, R.id.profile_name)
        val menu = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ProfileActionsDropDown>().singleOrNull()?.view }
        assertEquals(listOf("Show QR code", "Share profile link", "Report name"), texts(menu))
        tap(menu, R.id.button_report_name)
        // Confirming the dialog files the report; the server then holds exactly one, naming bob's
        // scid.
        tap(runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().singleOrNull()?.view }, R.id.okButton)
        assertEquals(bob.scid, runUiUntil { server.reports().singleOrNull()?.getString("scid") })
    }

    @Test
    fun showsTheServersErrorForAnUnknownProfile() {
        // No account on the server has this id, so the screen shows the server's profile_not_found
        // error.
        val activity = presentProfile("scid-unknown")
        assertEquals("profile_not_found", runUiUntil { shownError(activity) })
    }
}
