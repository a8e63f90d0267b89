package com.sellerex.id.ui.onboarding

import app.friends.IntroPageFragment

/**
 * Builds a new IntroPageFragment on each call, for onboarding page index 0.
 */
object OnboardingFirstPageFactory : () -> IntroPageFragment {
    override fun invoke(): IntroPageFragment {
        return IntroPageFragment()
    }
}
