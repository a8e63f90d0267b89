package com.sellerex.id.ui

import android.view.View
import com.sellerex.id.SupercellId

object StartOnboardingCallback : View.OnClickListener {
    override fun onClick(view: View) {
        // Enters the profile state again, which starts the onboarding of a new profile; a logged-out
        // player gets the start screen.
        MainActivity.activeInstance?.let(SupercellId::enterProfileState)
    }
}
