package com.sellerex.id.ui.tokenlogin

import accountserver.AccountServer
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.login.ConnectedGameFragment
import app.login.LoginConfirmFragment
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 5: one-tap login with a sibling game's token: the confirm page shows the token flow's account, and OK logs it in here. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class TokenLoginTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun confirmLogsInWithTheTokenAndShowsTheConnectedGame() {
        val game = HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        // Ann logged in to another game, whose token the selector offers as a shared account.
        val token = HostExample.loginToken(server, "ann@example.com", "scroll")
        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()

        activity.pushEntry(TokenLoginFlowFragment.BackStackEntry("ann@example.com", token, false), null)
        HostExample.runUi()
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<TokenLoginFlowFragment>().single()
        val confirm = HostExample.page(flow, LoginConfirmFragment::class.java)
        assertEquals("ann@example.com", confirm.findViewById<TextView>(R.id.contactDetailLabel).text.toString())
        HostExample.tap(confirm, R.id.okButton)

        assertEquals("ann@example.com", SupercellId.sharedServices.account?.email)
        assertEquals(token, SupercellId.sharedServices.account?.scidToken)
        assertEquals(1, flow.requireView().findViewById<ViewPager>(R.id.flowPager).currentItem)
        HostExample.page(flow, ConnectedGameFragment::class.java)
    }
}
