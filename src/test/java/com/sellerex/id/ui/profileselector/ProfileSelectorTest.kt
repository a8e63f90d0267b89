package com.sellerex.id.ui.profileselector

import accountserver.AccountServer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.GraphicsMode

/** Job 5: the switch-account screen lists the accounts the SDK keeps and switches to the one tapped. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ProfileSelectorTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun listsBothStoredAccountsAndSwitchesToTheTappedOne() {
        val game = HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        server.addAccount("bob@example.com", "Bob")
        HostExample.logIn(server, "ann@example.com")
        HostExample.logIn(server, "bob@example.com")
        assertEquals("bob@example.com", SupercellId.sharedServices.account?.email)

        SupercellId.present(game, PresentationInfo.ProfileSelector)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()

        val list = activity.findViewById<RecyclerView>(R.id.profileList)
        val rows = (list.adapter as ProfileSelectorFragment.ProfileRowAdapter).items
        val profileRows = rows.filterIsInstance<ProfileSelectorFragment.ProfileRow>()
        assertEquals(setOf("ann@example.com", "bob@example.com"), profileRows.map { it.localAccount?.email }.toSet())
        assertEquals(View.VISIBLE, list.visibility)

        val ann = rows.indexOfFirst { it is ProfileSelectorFragment.ProfileRow && it.localAccount?.email == "ann@example.com" }
        list.scrollToPosition(ann)
        HostExample.runUi()
        list.findViewHolderForAdapterPosition(ann)!!.itemView.findViewById<View>(R.id.profileAccountView).performClick()
        HostExample.runUi()
        assertEquals("ann@example.com", SupercellId.sharedServices.account?.email)
        assertEquals("ann@example.com", SupercellId.sharedServices.persistentAccountStorageValue.currentAccount?.email)
    }
}
