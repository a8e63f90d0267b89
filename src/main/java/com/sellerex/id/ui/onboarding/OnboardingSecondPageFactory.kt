package com.sellerex.id.ui.onboarding

import app.friends.NicknameFragment

/**
 * Builds a new NicknameFragment on each call, for onboarding page index 1.
 */
object OnboardingSecondPageFactory : () -> NicknameFragment {
    override fun invoke(): NicknameFragment {
        return NicknameFragment()
    }
}
