package com.sellerex.id.ui.authentication

import accountserver.AccountServer
import android.widget.Button
import android.widget.ImageButton
import app.backdrop.PathIconDrawable
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment
import host.HostExample
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the game presents Login; the start screen offers log in, with its words and icons, and its button opens the login flow. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun loginOpensTheStartScreenWhoseButtonStartsTheLoginFlow() {
        // A player with no account logged in.
        val game = HostExample.startSession(server)
        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        HostExample.runUi()

        assertTrue(MainActivity.getBackStack(activity).entries.single() is AuthenticationFragment.BackStackEntry)
        // The layouts go through the SDK's inflation interceptors: the close cross is a path icon, the button's textKey its English text.
        assertTrue(activity.findViewById<ImageButton>(R.id.navigation_close_button).drawable is PathIconDrawable)
        assertEquals("Log in", activity.findViewById<Button>(R.id.loginButton).text.toString())
        activity.findViewById<Button>(R.id.loginButton).performClick()
        HostExample.runUi()

        assertEquals(2, activity.backStackSize)
        assertTrue(MainActivity.getBackStack(activity).entries.last() is LoginFlowFragment.BackStackEntry)
    }
}
