package com.sellerex.id.ui.enableaccountprotection

import app.elsato.EnterEmailPinFragment
import dialogs.FocusClearingFragment

/**
 * Page 1; start page when details hold only an email state.
 */
object SecondStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return EnterEmailPinFragment()
    }
}
