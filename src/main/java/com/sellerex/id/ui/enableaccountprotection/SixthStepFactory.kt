package com.sellerex.id.ui.enableaccountprotection

import app.elsato.EnableElsaToConfirmFragment
import dialogs.FocusClearingFragment

/**
 * Page 5; start page once a phone authentication token exists.
 */
object SixthStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return EnableElsaToConfirmFragment()
    }
}
