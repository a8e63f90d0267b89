package com.sellerex.id.ui.tutorial

import accountserver.AccountServer
import androidx.viewpager.widget.ViewPager
import app.ui.util.PersistentStore
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 29: a game's first Login opens the tutorial; its last page's button or its Skip marks it seen and opens the start screen; from settings it shows no Skip. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class TutorialTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Presents Login as a game started for the first time does: the tutorial opens. */
    private fun firstStart(): MainActivity {
        val game = HostExample.startSession(server)
        // A game started for the first time: the SDK's store (kept for the whole test process) has no tutorial flag and no accounts.
        PersistentStore.factory[game].store?.write("SCID_prod_tutorialComplete", null)
        SupercellId.accounts.forEach { SupercellId.deleteAccount(it) }
        assertFalse(SupercellId.isTutorialComplete)
        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()
        assertEquals(TutorialFragment.BackStackEntry(true), MainActivity.getBackStack(activity).entries.single())
        return activity
    }

    @Test
    fun firstLoginShowsTheTutorialWhoseLastPageOpensTheStartScreen() {
        val activity = firstStart()

        val tutorial = activity.supportFragmentManager.fragments.filterIsInstance<TutorialFragment>().single()
        val pager = tutorial.requireView().findViewById<ViewPager>(R.id.pager)
        repeat(5) {
            val page = tutorial.childFragmentManager.findFragmentByTag("android:switcher:${R.id.pager}:${pager.currentItem}")!!
            HostExample.tap(page.requireView(), R.id.button)
        }

        assertTrue(SupercellId.isTutorialComplete)
        assertTrue(MainActivity.getBackStack(activity).entries.single() is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun skipOnAFirstStartEndsTheTutorial() {
        val activity = firstStart()
        HostExample.tap(activity.window.decorView, R.id.skip_button)
        assertTrue(SupercellId.isTutorialComplete)
        assertTrue(MainActivity.getBackStack(activity).entries.single() is AuthenticationFragment.BackStackEntry)
    }

    @Test
    fun theTutorialFromSettingsShowsNoSkip() {
        val activity = HostExample.presentLoggedIn(server, "ann@example.com", "Ann")
        HostExample.tap(HostExample.openSettingsGeneral(activity), R.id.infoButtonSupercellId)
        assertEquals(TutorialFragment.BackStackEntry(false), MainActivity.getBackStack(activity).entries.last())
        assertFalse("Skip" in HostExample.texts(activity.window.decorView))
    }
}
