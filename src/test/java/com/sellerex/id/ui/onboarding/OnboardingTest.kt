package com.sellerex.id.ui.onboarding

import accountserver.AccountServer
import android.widget.EditText
import app.friends.IntroPageFragment
import app.friends.NicknameFragment
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import host.HostExample.Companion.page
import host.HostExample.Companion.presentLoggedIn
import host.HostExample.Companion.runUiUntil
import host.HostExample.Companion.shownError
import host.HostExample.Companion.tap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 7: a new account (no name yet, as registration leaves it) enters the profile state and goes through onboarding's nickname page. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val server = AccountServer()

    init {
        server.addAccount("new@example.com", null)
    }

    @After
    fun stop() = server.close()

    /** Presents Login while the new account is logged in, which enters the profile state as a registration's end does, and passes onboarding's intro page. */
    private fun onboarding(): Pair<MainActivity, OnboardingFlowFragment> {
        val activity = presentLoggedIn(server, "new@example.com")
        val flow = runUiUntil { activity.supportFragmentManager.fragments.filterIsInstance<OnboardingFlowFragment>().singleOrNull()?.takeIf { it.view != null } }
        tap(page(flow, IntroPageFragment::class.java), R.id.intro_continue_button)
        return activity to flow
    }

    /** The name that the server holds for the logged-in account. */
    private fun serverName(): String? = runBlocking {
        val api = SupercellId.sharedServices.profileApi
        api.handleResponseData(api.requestAsync("profile.get").await()).getJSONObject("name").optString("name").takeIf { it.isNotEmpty() }
    }

    private fun submitNickname(flow: OnboardingFlowFragment, nickname: String) {
        page(flow, NicknameFragment::class.java).findViewById<EditText>(R.id.nickname_edit_text).setText(nickname)
        tap(page(flow, NicknameFragment::class.java), R.id.nickname_continue_button)
    }

    @Test
    fun setsTheTypedNicknameOnTheServer() {
        val (_, flow) = onboarding()
        submitNickname(flow, " Newbie ")
        assertEquals("Newbie", runUiUntil { serverName() })
    }

    @Test
    fun showsItsErrorForAnEmptyOrRejectedNickname() {
        val (activity, flow) = onboarding()
        submitNickname(flow, "   ")
        assertEquals("profile_name_too_short", shownError(activity))

        submitNickname(flow, "A".repeat(20))
        assertEquals("profile_name_too_long", runUiUntil { shownError(activity)?.takeIf { it == "profile_name_too_long" } })
        assertEquals(null, serverName())
    }
}
