package com.sellerex.id.ui.profileselector

import accountserver.AccountServer
import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.login.EmailEntryFragment
import app.ui.util.RemoteConfiguration
import com.sellerex.id.IdAccount
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment
import dialogs.ConfirmationDialog
import host.HostExample
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import profiles.BatchAccountsListener

/**
 * Job 5: the switch-account screen lists the accounts the SDK keeps and switches to the one tapped; an account whose token
 * the server refused asks for a new login; a sibling app's shared account is listed the first time the screen opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
class ProfileSelectorTest {
    private val server = AccountServer()

    @After
    fun stop() {
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(null, null))
        server.close()
    }

    /** Presents the switch-account screen from game; returns the activity with its list's account rows. */
    private fun presentSelector(game: Activity): Pair<MainActivity, List<ProfileSelectorFragment.ProfileRow>> {
        SupercellId.present(game, PresentationInfo.ProfileSelector)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()
        val list = activity.findViewById<RecyclerView>(R.id.profileList)
        assertEquals(View.VISIBLE, list.visibility)
        return activity to (list.adapter as ProfileSelectorFragment.ProfileRowAdapter).items.filterIsInstance<ProfileSelectorFragment.ProfileRow>()
    }

    /** The account row of email, scrolled into sight. */
    private fun rowView(activity: MainActivity, email: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.profileList)
        val row = (list.adapter as ProfileSelectorFragment.ProfileRowAdapter).items.indexOfFirst { it is ProfileSelectorFragment.ProfileRow && it.email == email }
        list.scrollToPosition(row)
        HostExample.runUi()
        return list.findViewHolderForAdapterPosition(row)!!.itemView
    }

    /** Taps the account row of email. */
    private fun tapRow(activity: MainActivity, email: String) {
        rowView(activity, email).findViewById<View>(R.id.profileAccountView).performClick()
        HostExample.runUi()
    }

    /** Starts a session in which Ann and then Bob logged in; returns the game's activity. */
    private fun annThenBobLoggedIn(): Activity {
        val game = HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        server.addAccount("bob@example.com", "Bob")
        HostExample.logIn(server, "ann@example.com")
        HostExample.logIn(server, "bob@example.com")
        return game
    }

    @Test
    fun listsBothStoredAccountsAndSwitchesToTheTappedOne() {
        val game = annThenBobLoggedIn()
        assertEquals("bob@example.com", SupercellId.sharedServices.account?.email)

        val (activity, rows) = presentSelector(game)
        assertEquals(setOf("ann@example.com", "bob@example.com"), rows.map { it.localAccount?.email }.toSet())

        tapRow(activity, "ann@example.com")
        assertEquals("ann@example.com", SupercellId.sharedServices.account?.email)
        assertEquals("ann@example.com", SupercellId.sharedServices.persistentAccountStorageValue.currentAccount?.email)
    }

    @Test
    fun aTouchOnARowsCrossAsksToRemoveThatAccount() {
        val (activity, _) = presentSelector(annThenBobLoggedIn())
        val cross = rowView(activity, "ann@example.com").findViewById<View>(R.id.deleteAccountCross)
        val at = IntArray(2).also { cross.getLocationInWindow(it) }
        val x = at[0] + cross.width / 2f
        val y = at[1] + cross.height / 2f
        val time = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        HostExample.runUi()

        assertEquals("switch_forget_confirm_heading", (activity.supportFragmentManager.findFragmentByTag("popupDialog") as ConfirmationDialog).arguments?.getString("titleKey"))
        assertEquals("bob@example.com", SupercellId.sharedServices.account?.email)
    }

    @Test
    fun aStoredAccountWhoseTokenTheServerRefusedAsksForANewLogin() {
        val game = HostExample.startSession(server)
        server.addAccount("ann@example.com", "Ann")
        server.addAccount("bob@example.com", "Bob")
        val annsToken = HostExample.logIn(server, "ann@example.com")
        HostExample.logIn(server, "bob@example.com")
        server.expireToken(annsToken)
        // The screen's lookup of the stored accounts' tokens finds Ann's refused; the next time it opens, her row knows.
        presentSelector(game)
        HostExample.runUiUntil { SupercellId.accounts.single { it.email == "ann@example.com" }.error }

        val (activity, _) = presentSelector(game)
        tapRow(activity, "ann@example.com")
        assertEquals("login_expired", HostExample.shownError(activity))
        val flow = activity.supportFragmentManager.fragments.filterIsInstance<LoginFlowFragment>().single()
        assertEquals("ann@example.com", HostExample.page(flow, EmailEntryFragment::class.java).findViewById<EditText>(R.id.emailEditText).text.toString())
        assertEquals("bob@example.com", SupercellId.sharedServices.account?.email)
    }

    @Test
    fun listsASiblingAppsAccountTheFirstTimeItOpens() {
        val game = HostExample.startSession(server)
        // A newly started game: no token has answered yet in this process.
        BatchAccountsListener.profiles.clear()
        server.addAccount("ann@example.com", "Ann")
        // Ann plays this game in a sibling app, which shares her account and token; here nobody is logged in.
        val token = HostExample.loginToken(server, "ann@example.com")
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("ssoLogin", true), "1"))
        SupercellId.sharedServices.sharedAccountStorage.accounts = listOf(IdAccount(server.scidOf("ann@example.com"), "ann@example.com", null, token))

        val (_, rows) = presentSelector(game)
        assertEquals(listOf("Ann"), rows.map { it.name })
        assertEquals(token, rows.single().scidToken)
    }
}
