package ui.dorbevel.login

import com.sellerex.id.ui.login.LoginFlowFragment
import dialogs.FocusClearingFragment

/**
 * Young-player login with a trusted adult's email and PIN: intro 0, email 1, PIN 2, confirm 3,
 * game connected 4: the login flow's state, with the young-player pages. LoginFlowFragment's entry opens it
 * for a young player's game.
 */
class DorbeVelLoginFlowFragment : LoginFlowFragment() {
    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { DorbeVelLoginIntroFragment() },
        { EnterEmailFragment() },
        { PinEntryFragment() },
        { DorbeVelLoginConfirmFragment() },
        { DorbeVelLoginGameConnectedFragment() }
    )
}
