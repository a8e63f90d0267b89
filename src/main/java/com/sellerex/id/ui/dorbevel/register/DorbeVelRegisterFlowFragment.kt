package com.sellerex.id.ui.dorbevel.register

import android.os.Bundle
import app.dorbevel.register.DorbeVelRegisterDoneFragment
import app.dorbevel.register.EnterEmailFragment
import app.dorbevel.register.EnterPinFragment
import app.dorbevel.register.IntroPageFragment
import com.sellerex.id.ui.FlowFragment
import dialogs.FocusClearingFragment
import kotlinx.android.synthetic.main.fragment_flow.*

/**
 * Young-player registration with a trusted adult's email: intro 0, email 1, PIN 2, done 3. The
 * pages read and write the email kept here. RegisterFlowFragment's entry opens it for a young player's game.
 */
class DorbeVelRegisterFlowFragment : FlowFragment() {
    var email: String? = null

    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { IntroPageFragment() },
        { EnterEmailFragment() },
        { EnterPinFragment() },
        { DorbeVelRegisterDoneFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A registration whose PIN was already mailed goes on at the PIN page.
        if (savedInstanceState == null && !email.isNullOrEmpty()) {
            flowPager.currentItem = 2
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        email?.let { outState.putString(EMAIL, it) }
        super.onSaveInstanceState(outState)
    }

    companion object {
        /** The argument RegisterFlowFragment.BackStackEntry seeds from a pending registration. */
        private const val EMAIL = "email"
    }
}
