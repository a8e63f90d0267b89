/*
 * Puts Ann and Ben on the server as friends, logs each in, then shows the session's activity and
 * fetches the profile. Once the profile lists its available systems, it pushes the laser game
 * page. It waits for that page's text to show Ben, then checks that Ann appears on it too.
 */
package com.sellerex.id.ui.game

import accountserver.AccountServer
import com.sellerex.id.PresentationInfo
import com.sellerex.id.SupercellId
import host.HostExample.Companion.logIn
import host.HostExample.Companion.openStartedActivity
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.startSession
import host.HostExample.Companion.texts
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 15: the game page, pushed as a row of the games list pushes it, shows the player's nickname and the friends playing the game. */
@RunWith(RobolectricTestRunner::class)
class GamePageTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun theGamePageShowsTheNicknameAndAFriendPlayingTheGame() {
        val game = startSession(server)
        server.addAccount("ben@example.com", "Ben")
        // Ben logs in before Ann, so Ann's login is the last one when the activity is shown.
        logIn(server, "ben@example.com")
        server.addAccount("ann@example.com", "Ann")
        server.befriend("ann@example.com", "ben@example.com")
        logIn(server, "ann@example.com")
        SupercellId.present(game, PresentationInfo.Login)
        val activity = openStartedActivity(game).also { runUi() }
        SupercellId.sharedServices.profileState().fetchProfile()
        // The takeIf keeps polling until the profile lists available systems, so an earlier
        // profile value without them is skipped.
        val profile = runUiUntil { SupercellId.sharedServices.profileState().value?.profile?.takeIf { it.availableSystems.isNotEmpty() } }

        activity.pushEntry(GameFragment.BackStackEntry(profile, "laser"), null)
        val page = runUiUntil {
            // singleOrNull gives null while there is no GameFragment or more than one, so the wait
            // ends only when exactly one page shows Ben's name.
            activity.supportFragmentManager.fragments.filterIsInstance<GameFragment>().singleOrNull()?.view?.takeIf { "Ben" in texts(it) }
        }
        // The page's texts serve as the failure message, so a failing run prints what the page did
        // show.
        assertTrue(texts(page).toString(), "Ann" in texts(page))
    }
}
