/*
 * Adds SubscriptionsFragment straight into the activity's body and waits for its response from
 * settings.get, then turns on the general marketing switch and the second scope's consent, polling
 * the fragment's response after each tap until it reflects the change. Finally it reads
 * settings.get again through the session API, parsed with IdSubscriptions.defaultState, so the
 * check proves the server stored both choices rather than only the screen.
 */
package com.sellerex.id.ui.settings

import accountserver.AccountServer
import app.id.model.IdSubscriptions
import app.profile.SubscriptionsFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.tap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 24: the settings' Subscriptions tab reads settings.get and sets the marketing permission and a scope's consent on
 * the stand-in server. The tab is shown in the body as the settings pager shows it (SettingsFragment waits on the head).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class SubscriptionsTest {
    private val server = AccountServer()

    @After
    fun stop() = server.close()

    @Test
    fun setsMarketingAndAScopeConsentOnTheServer() {
        val activity = presentLoggedIn(server, "ann@example.com", "Ann")
        val page = SubscriptionsFragment()
        // commitNow attaches the page synchronously, so its view exists for the taps below.
        activity.supportFragmentManager.beginTransaction().add(R.id.body, page).commitNow()
        runUiUntil { page.response }
        // Each row's tag is its Scope; rows come in the order news, offers.
        assertEquals(listOf("news", "offers"), page.getSubscriptionRows().map { (it.tag as IdSubscriptions.Scope).id })

        tap(page.requireView(), R.id.generalSubscribeSwitch)
        runUiUntil { page.response?.hasEmailMarketingPermission?.takeIf { it } }
        // Row 1 is the "offers" scope, by the order asserted above.
        page.getSubscriptionRows()[1].findViewById<Checkbox>(R.id.consentCheckBox).performClick()
        runUiUntil { page.response?.marketingScopeConsents?.get(1)?.hasConsent?.takeIf { it } }

        val api = SupercellId.sharedServices.sessionApi
        val stored = IdSubscriptions.defaultState.parse(runBlocking { api.handleResponseData(api.post("settings.get").await()) })
        assertTrue(stored.hasEmailMarketingPermission)
        // Only offers was consented, so the stored consents read false for news, true for offers.
        assertEquals(listOf(false, true), stored.marketingScopeConsents.map { it.hasConsent })
    }
}
