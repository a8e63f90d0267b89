package com.sellerex.id.ui.publicprofile

import accountserver.AccountServer
import android.widget.TextView
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.model.ProfileImage
import host.HostExample
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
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

    private fun presentProfile(profileId: String) = HostExample.presentLoggedIn(server, "ann@example.com", "Ann",
            PresentationInfo.PublicProfile(profileId, null, null, ProfileImage.Empty, null))

    @Test
    fun sendsAFriendRequestFromTheProfile() {
        val bob = server.addAccount("bob@example.com", "Bob")
        val activity = presentProfile(bob.scid)
        val name = activity.findViewById<TextView>(R.id.profile_name)
        runUiUntil { name.text?.toString()?.takeIf { it == "Bob" } }

        tap(activity.window.decorView, R.id.profile_status_button)
        assertEquals("REQUEST_SENT", runUiUntil { server.relation("ann@example.com", bob.scid) })
    }

    @Test
    fun showsTheServersErrorForAnUnknownProfile() {
        val activity = presentProfile("scid-unknown")
        assertEquals("profile_not_found", runUiUntil { shownError(activity) })
    }
}
