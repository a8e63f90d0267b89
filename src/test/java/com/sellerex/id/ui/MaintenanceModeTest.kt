/*
 * Turns on maintenance through remote configuration, presents login, and checks that the
 * maintenance screen is the only back-stack entry. It then checks that the screen's button
 * replaces that entry with the start screen. The configuration goes through the facade object, so
 * the teardown resets it.
 */
package com.sellerex.id.ui

import accountserver.AccountServer
import android.view.View
import android.widget.Button
import app.ui.util.RemoteConfiguration
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.authentication.AuthenticationFragment
import host.HostExample
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 30: while remote config sets maintenance, presenting the SDK opens the maintenance screen, whose button leads on. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceModeTest {
    private val server = AccountServer()

    @After
    fun stop() {
        // Resetting with nulls turns maintenance off again before the server closes, so the
        // setting set through the facade does not carry into later tests in the same process.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(null, null))
        server.close()
    }

    @Test
    fun loginOpensTheMaintenanceScreen() {
        val game = HostExample.startSession(server)
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(JSONObject().put("maintenance", true), "1"))
        SupercellId.present(game, PresentationInfo.Login)
        val activity = HostExample.openStartedActivity(game)
        // Runs pending UI work so the screen opened by present is in place before the back stack
        // is read.
        HostExample.runUi()

        assertTrue(MainActivity.getBackStack(activity).entries.single() is MaintenanceModeFragment.BackStackEntry)
        // isMaintenanceMode is read from the activity class, not from this activity instance.
        assertTrue(MainActivity.isMaintenanceMode)

        // No account is logged in: the screen's button leads to the start screen, as Login does.
        activity.findViewById<View>(R.id.button).performClick()
        HostExample.runUi()
        assertTrue(MainActivity.getBackStack(activity).entries.single() is AuthenticationFragment.BackStackEntry)
        assertEquals("Log in", activity.findViewById<Button>(R.id.loginButton).text.toString())
    }
}
