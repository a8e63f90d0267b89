package com.sellerex.id.ui.onboarding

import app.friends.ProfileImageFragment

/**
 * Factory for the [ProfileImageFragment].
 */
object OnboardingThirdPageFactory : () -> ProfileImageFragment {
    /**
     * Builds a new instance on each call, for onboarding page index 2.
     */
    override fun invoke(): ProfileImageFragment {
        return ProfileImageFragment()
    }
}
