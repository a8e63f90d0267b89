/*
 * Drives the donate page of laser as Ann, who owns a season pass item that is either paid or not.
 * donateToBen sets up both friends and fetches the profile to get the laser entry. It then pushes
 * the donate page, waits for Ben's row, taps donate and confirms the dialog, returning the
 * activity and the item id. The paid case waits for the server to mark the item DONATION_SENT, and
 * the unpaid case expects item_not_found with the item left IDLE.
 */
package com.sellerex.id.ui.game.donate

import accountserver.AccountServer
import android.view.View
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import dialogs.ConfirmationDialog
import host.HostExample.Companion.logIn
import host.HostExample.Companion.openStartedActivity
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.startSession
import host.HostExample.Companion.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 16: the donate page lists the friends playing the game; donating to one, once confirmed, gives them a pass. */
@RunWith(RobolectricTestRunner::class)
class DonatePageTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    /** Ann (with a pass of laser, paid or not) opens the donate page of laser and donates to her friend Ben. */
    private fun donateToBen(paid: Boolean): Pair<MainActivity, String> {
        val game = startSession(server)
        server.addAccount("ben@example.com", "Ben")
        logIn(server, "ben@example.com")
        server.addAccount("ann@example.com", "Ann")
        server.befriend("ann@example.com", "ben@example.com")
        // addItem returns the item's id, which is the key the later itemStatuses maps are checked
        // against.
        val pass = server.addItem("ann@example.com", "laser", "season-pass", "SEASON_PASS", paid)
        logIn(server, "ann@example.com")
        SupercellId.present(game, PresentationInfo.Login)
        val activity = openStartedActivity(game).also { runUi() }
        SupercellId.sharedServices.profileState().fetchProfile()
        // firstOrNull gives null until the fetched profile lists laser among its available
        // systems, so the UI runs until it does.
        val laser = runUiUntil { SupercellId.sharedServices.profileState().value?.profile?.availableSystems?.firstOrNull { it.name == "laser" } }

        activity.pushEntry(DonateFragment.BackStackEntry(laser), null)
        val page = runUiUntil {
            activity.supportFragmentManager.fragments.filterIsInstance<DonateFragment>().singleOrNull()?.view?.takeIf { "Ben" in texts(it) }
        }
        // The donate button opens a ConfirmationDialog, and runUi lets that dialog appear before
        // it is looked up.
        page.findViewById<View>(R.id.donateButton).performClick()
        runUi()
        // single() fails if no ConfirmationDialog is shown or if more than one is.
        activity.supportFragmentManager.fragments.filterIsInstance<ConfirmationDialog>().single().requireView()
                .findViewById<View>(R.id.okButton).performClick()
        runUi()
        return activity to pass
    }

    @Test
    fun aConfirmedDonationSendsThePassToTheFriend() {
        val (_, pass) = donateToBen(paid = true)
        // The expected map holds only the pass, so Ann must have no other item with a status.
        assertEquals(mapOf(pass to "DONATION_SENT"), runUiUntil { server.itemStatuses("ann@example.com").takeIf { it[pass] == "DONATION_SENT" } })
    }

    @Test
    fun anUnpaidPassIsRefused() {
        val (activity, pass) = donateToBen(paid = false)
        assertEquals("item_not_found", runUiUntil { shownError(activity) })
        // This is read once without waiting, after the shown error has shown that the refused
        // request came back.
        assertEquals(mapOf(pass to "IDLE"), server.itemStatuses("ann@example.com"))
    }
}
