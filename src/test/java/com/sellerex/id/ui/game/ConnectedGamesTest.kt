/*
 * Checks that asking the facade for connected games reaches the delegate's valvoLor with each game
 * the account logged in from. The Game delegate hands every other callback to PrintingDelegate and
 * puts the system names it receives into a blocking queue. The test logs one account in from two
 * games, makes the request, then polls the queue while the UI runs.
 */
package com.sellerex.id.ui.game

import accountserver.AccountServer
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdConnectedGame
import com.sellerex.id.SupercellId
import com.sellerex.id.SupercellIdDelegate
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
import java.util.concurrent.LinkedBlockingQueue

/** Job 15: the game asks the facade for the account's connected games and hears them through the delegate's valvoLor. */
@RunWith(RobolectricTestRunner::class)
class ConnectedGamesTest {
    private val server = AccountServer()
    /**
     * The callback fills the queue, and the test reads it with poll, which gives null while it is
     * empty, so runUiUntil keeps running the UI.
     */
    private val answers = LinkedBlockingQueue<List<String>>()

    @After
    fun stop() = server.close()

    /**
     * It is inner so that valvoLor can reach this test instance's answers queue.
     */
    private inner class Game(config: IdConfiguration) : SupercellIdDelegate by PrintingDelegate(config) {
        override fun valvoLor(games: Array<IdConnectedGame>) {
            answers.add(games.map { it.systemName })
        }
    }

    @Test
    fun theDelegateHearsEachGameTheAccountLoggedInFrom() {
        startSession(Game(configuration(server.start())))
        server.addAccount("ann@example.com", "Ann")
        logIn(server, "ann@example.com", "laser")
        // Two logins under different game names give the account two connected games, and the
        // expected list follows the login order.
        logIn(server, "ann@example.com", "squad")

        SupercellId.requestValvoLor()
        assertEquals(listOf("laser", "squad"), runUiUntil { answers.poll() })
    }
}
