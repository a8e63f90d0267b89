/*
 * Covers a season pass going from Ann to Ben through the shop store and the donation-received
 * dialog. Ann owns a paid and an unpaid pass, and after her store lists both, donating to Ben
 * sends only the paid one. After Ben logs in, his store's refresh yields the received donation. A
 * DonationReceived notification for it, handled with the game window started, shows the dialog,
 * and its accept button makes the pass Ben's as OWNED.
 */
package com.sellerex.id.ui.game.donate

import accountserver.AccountServer
import android.view.View
import app.donation.DonationReceivedDialog
import app.id.model.Notification
import com.sellerex.id.R
import com.sellerex.id.SupercellId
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
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.Date

/**
 * Job 16: a player gives a season pass to a friend, as the donate page's confirm does, and the friend accepts it in
 * the donation-received dialog that a donation notification opens over the game.
 */
@RunWith(RobolectricTestRunner::class)
class DonateTest {
    private val server = AccountServer()

    @After
    fun stop() {
        // Ends the window client the test started with onWindowClientStart, before the server it
        // talks to is closed.
        SupercellId.onWindowClientStop()
        server.close()
    }

    /**
     * Lets the UI run for about three seconds of frames. The dialog's glow loops while it is shown, so frames come
     * only as the clock is moved on (the choreographer is paused).
     */
    private fun runFrames() = repeat(30) {
        // Each step moves the main looper's clock on by 100 ms, so 30 steps make the three
        // seconds, and frames come only within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The real sleep gives work on other threads time to post back to the main looper between
        // steps.
        Thread.sleep(50)
    }

    @Test
    fun aGivenPassIsAcceptedFromTheReceivedDialog() {
        // The choreographer is paused before the session starts, so that every frame, the dialog's
        // looping glow included, comes only through runFrames.
        ShadowChoreographer.setPaused(true)
        val game = startSession(PrintingDelegate(configuration(server.start())))
        server.addAccount("ann@example.com", "Ann")
        server.addAccount("ben@example.com", "Ben")
        // befriend's result is what donate later takes to name the receiver.
        val ben = server.befriend("ann@example.com", "ben@example.com")
        val pass = server.addItem("ann@example.com", "laser", "season-pass", "SEASON_PASS", true)
        // The unpaid pass must stay IDLE throughout, which shows that the donation picks the paid
        // one.
        val unpaid = server.addItem("ann@example.com", "laser", "season-pass", "SEASON_PASS", false)

        logIn(server, "ann@example.com")
        val annShop = SupercellId.sharedServices.shopStore
        annShop.refresh()
        // This waits until both of Ann's passes are in the inventory before donate is called.
        runUiUntil { annShop.value?.shopItems?.leftValue()?.inventory?.takeIf { it.size == 2 } }
        annShop.donate("laser", ben)
        runUiUntil { annShop.value?.shopItems?.leftValue()?.donationsSent?.singleOrNull() }
        assertEquals(mapOf(pass to "DONATION_SENT", unpaid to "IDLE"), server.itemStatuses("ann@example.com"))

        logIn(server, "ben@example.com")
        val benShop = SupercellId.sharedServices.shopStore
        benShop.refresh()
        val received = runUiUntil { benShop.value?.shopItems?.leftValue()?.donationsReceived?.singleOrNull() }

        SupercellId.onWindowClientStart(game)
        val now = Date()
        SupercellId.sharedServices.notificationQueue.handleNotification(game, Notification.DonationReceived(received, received.id,
                Notification.NotificationArgs(null, null, now, Date(now.time + 60_000), now)))
        runFrames()
        // single() fails unless exactly one DonationReceivedDialog is showing after the frames
        // have run.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<DonationReceivedDialog>().single()
        dialog.findViewById<View>(R.id.acceptButton)!!.performClick()
        // Waits for Ben's only item to read OWNED, which is what accepting the donation leads to.
        runUiUntil { server.itemStatuses("ben@example.com").values.singleOrNull()?.takeIf { it == "OWNED" } }

        assertEquals(mapOf(pass to "OWNED"), server.itemStatuses("ben@example.com"))
        // Ann is left with just the unpaid pass, and the donated one is no longer listed for her.
        assertEquals(mapOf(unpaid to "IDLE"), server.itemStatuses("ann@example.com"))
    }
}
