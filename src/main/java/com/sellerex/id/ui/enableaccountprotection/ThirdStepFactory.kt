package com.sellerex.id.ui.enableaccountprotection

import app.elsato.RecoveryCodesFragment
import dialogs.FocusClearingFragment

/**
 * Page 2; start page once an email authentication token exists.
 */
object ThirdStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return RecoveryCodesFragment()
    }
}
