package com.sellerex.id.ui.settings

import accountserver.AccountServer
import android.graphics.Rect
import android.view.View
import app.ui.util.RemoteConfiguration
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Switch
import host.HostExample.Companion.openSettingsGeneral
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUi
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 24: the settings screen, pushed as the profile screen pushes it, turns the online status off on its General tab
 * with profile.set on the stand-in server. The test host has no help portal and no game help link, so the help button
 * is hidden; on a small phone the tab scrolls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-port")
class SettingsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    private fun storedProfile() = server.call("ann@example.com", "profile.get", emptyMap()) as JSONObject

    @Test
    fun turnsTheOnlineStatusOffOnTheServer() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann")
        // Account protection is off in the remote configuration: its button does not show.
        SupercellId.updateRemoteConfiguration(RemoteConfiguration(null, null))
        val view = openSettingsGeneral(activity)
        assertEquals(View.GONE, view.findViewById<View>(R.id.infoButtonHelp).visibility)
        assertFalse(view.findViewById<View>(R.id.account_recovery_button).isShown)
        // The page is longer than the small screen: the last row scrolls into sight.
        val privacy = view.findViewById<View>(R.id.infoButtonPrivacyPolicy)
        privacy.requestRectangleOnScreen(Rect(0, 0, privacy.width, privacy.height), true)
        runUi()
        assertTrue(Rect().let { privacy.getGlobalVisibleRect(it) && it.height() == privacy.height })
        assertTrue(runUiUntil { view.findViewById<Switch>(R.id.onlineStatusSwitch).isChecked.takeIf { it } })

        tap(view, R.id.onlineStatusSwitch)
        assertTrue(runUiUntil { storedProfile().getBoolean("forcedOfflineStatus").takeIf { it } })
    }
}
