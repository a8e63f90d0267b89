/*
 * Drives the shop-item claim through the facade and checks what the game's delegate hears. Each
 * delegate callback pushes a list onto a blocking queue, and runUiUntil polls that queue while
 * running the UI, so each claimShopItem or completeClaimShopItem call is followed by exactly one
 * poll before the next call. A claim hands back a token that completeClaimShopItem needs, and the
 * server's item statuses then show which items still belong to the account.
 */
package com.sellerex.id

import accountserver.AccountServer
import host.HostExample.Companion.configuration
import host.HostExample.Companion.logIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.startSession
import host.HostExample.PrintingDelegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue

/** Job 17: the game claims a bought shop item through the facade and completes the claim, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ClaimShopItemTest {
    private val server = AccountServer()
    /**
     * Holds one entry per callback. A claim entry has four elements and a complete entry has
     * three, which is the shape each assertion compares against.
     */
    private val results = LinkedBlockingQueue<List<String?>>()

    @After
    fun stop() = server.close()

    /** The game's side: it keeps what the claim callbacks report. */
    private inner class Game(config: IdConfiguration) : SupercellIdDelegate by PrintingDelegate(config) {
        // The step tag comes first so a test can tell which callback answered. claimToken is null
        // on a refused claim, as the not-found and not-paid cases assert.
        override fun claimShopItemResult(shopItemId: String, claimToken: String?, errorKey: String?) {
            results.add(listOf("claim", shopItemId, claimToken, errorKey))
        }

        override fun completeClaimShopItemResult(shopItemId: String, errorKey: String?) {
            results.add(listOf("complete", shopItemId, errorKey))
        }
    }

    @Test
    fun aPaidItemIsHandedToTheGameOnce() {
        startSession(Game(configuration(server.start())))
        server.addAccount("ann@example.com", "Ann")
        val gems = server.addItem("ann@example.com", "laser", "gems-500", "GEMS", true)
        val coins = server.addItem("ann@example.com", "laser", "coins-80", "GEMS", true)
        logIn(server, "ann@example.com")

        SupercellId.claimShopItem(gems)
        // Destructures the four-element claim entry. The token is set aside and left out of the
        // comparison, because it is only needed to complete the claim.
        val (step, id, claimToken, error) = runUiUntil { results.poll() }
        assertEquals(listOf("claim", gems, null), listOf(step, id, error))
        SupercellId.completeClaimShopItem(gems, claimToken!!)
        assertEquals(listOf("complete", gems, null), runUiUntil { results.poll() })
        // After completion only the second item is listed, still IDLE, so the completed item is
        // gone from the account's items.
        assertEquals(mapOf(coins to "IDLE"), server.itemStatuses("ann@example.com"))

        // The game holds it now: a second claim finds no such item.
        SupercellId.claimShopItem(gems)
        assertEquals(listOf("claim", gems, null, "item_not_found"), runUiUntil { results.poll() })
    }

    @Test
    fun anUnpaidItemIsNotHandedOver() {
        startSession(Game(configuration(server.start())))
        server.addAccount("ben@example.com", "Ben")
        // The final false makes this item unpaid, unlike the true used for both items in the first
        // test.
        val gems = server.addItem("ben@example.com", "laser", "gems-500", "GEMS", false)
        logIn(server, "ben@example.com")

        SupercellId.claimShopItem(gems)
        assertEquals(listOf("claim", gems, null, "item_not_paid"), runUiUntil { results.poll() })
        // A refused claim leaves the item on the server, still IDLE.
        assertEquals(mapOf(gems to "IDLE"), server.itemStatuses("ben@example.com"))
    }
}
