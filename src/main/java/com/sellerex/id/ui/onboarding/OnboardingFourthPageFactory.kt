package com.sellerex.id.ui.onboarding

import app.friends.OnboardingInviteFriendsFragment

/**
 * Builds a new instance on each call, for onboarding page index 3.
 */
object OnboardingFourthPageFactory : () -> OnboardingInviteFriendsFragment {
    override fun invoke(): OnboardingInviteFriendsFragment {
        return OnboardingInviteFriendsFragment()
    }
}
