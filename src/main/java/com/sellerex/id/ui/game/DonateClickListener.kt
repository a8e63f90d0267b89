/*
 * Handles a click by pushing a donate back-stack entry onto the fragment's activity; a null
 * selected game passes a null system, and a null activity skips the push.
 */
package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.ui.game.donate.DonateFragment
import io.sentry.android.ndk.a_2

internal class DonateClickListener(val fragment: GameFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = a_2.l(fragment)
        if (activity != null) {
            // Push donate view
            activity.pushEntry(DonateFragment.BackStackEntry(fragment.selectedGame?.system), null)
        }
    }
}
