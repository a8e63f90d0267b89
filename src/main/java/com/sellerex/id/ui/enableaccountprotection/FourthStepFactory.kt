package com.sellerex.id.ui.enableaccountprotection

import app.elsato.EnableElsaToPhoneFragment
import dialogs.FocusClearingFragment

/**
 * Page 3; the details-based start-page jump never lands here.
 */
object FourthStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return EnableElsaToPhoneFragment()
    }
}
