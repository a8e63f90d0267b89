package com.sellerex.id.ui.game

import android.view.View
import com.sellerex.id.ui.game.donate.DonateFragment
import io.sentry.android.ndk.a_2

class DonateClickListener(val owner: GameClickContext) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.run {
            val activity = a_2.l(fragment.weakActivity)
            // A null result means no activity is available, so the click is silently ignored.
            if (activity != null) {
                // Push donate view
                activity.pushEntry(DonateFragment.BackStackEntry(fragment.settings.donateClass), null)
            }
        }
    }
}
