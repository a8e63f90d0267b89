package com.sellerex.id.ui.tokenlogin

import accountserver.AccountServer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.login.ConnectedGameFragment
import app.login.LoginConfirmFragment
import app.ui.util.RemoteConfiguration
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.profileselector.ProfileSelectorFragment
import host.HostExample
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import profiles.BatchAccountsListener

/**
 * Job 5: one-tap login with a sibling game's shared account: the switch-account screen lists it, the confirm page shows it,
 * and Connect connects this game to the account and logs it in here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class TokenLoginTest {
    private val server = AccountServer()

    @After
    fun stop() {
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(null, null))
        server.close()
    }

    @Test
    fun connectFromASiblingsSharedAccountConnectsThisGame() {
        // A game whose player has a game account, so the screen offers to connect other accounts.
        val game = HostExample.startSession(server) { it.copy(_gameAccountToken = "player-1") }
        BatchAccountsListener.profiles.clear()
        server.addAccount("ann@example.com", "Ann")
        // Ann plays another game in a sibling app, which shares her account and token; the screen offers to connect it.
        val token = HostExample.loginToken(server, "ann@example.com", "scroll")
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("ssoLogin", true), "1"))
        SupercellId.sharedServices.sharedAccountStorage.accounts = listOf(IdAccount(server.scidOf("ann@example.com"), "ann@example.com", null, token))
        SupercellId.present(game, PresentationInfo.ProfileSelector)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()
        val list = activity.findViewById<RecyclerView>(R.id.profileList)
        val row = HostExample.runUiUntil {
            (list.adapter as ProfileSelectorFragment.ProfileRowAdapter).items.indexOfFirst { it is ProfileSelectorFragment.NotBoundProfileRow }.takeIf { it >= 0 }
        }
        list.scrollToPosition(row)
        HostExample.runUi()
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.sharedProfileAccountView).performClick()
        HostExample.runUi()

        val flow = activity.supportFragmentManager.fragments.filterIsInstance<TokenLoginFlowFragment>().single()
        val confirm = HostExample.page(flow, LoginConfirmFragment::class.java)
        assertEquals("ann@example.com", confirm.findViewById<TextView>(R.id.contactDetailLabel).text.toString())
        HostExample.tap(confirm, R.id.okButton)

        assertEquals(1, HostExample.runUiUntil { flow.requireView().findViewById<ViewPager>(R.id.flowPager).currentItem.takeIf { it == 1 } })
        HostExample.page(flow, ConnectedGameFragment::class.java)
        assertEquals("ann@example.com", SupercellId.sharedServices.account?.email)
        assertEquals(listOf("scroll", "laser"), HostExample.connectedGames())
    }
}
