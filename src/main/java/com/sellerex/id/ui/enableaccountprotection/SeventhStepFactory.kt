package com.sellerex.id.ui.enableaccountprotection

import app.elsato.EnableElsaToCompleteFragment
import dialogs.FocusClearingFragment

/**
 * Page 6, the last; no details field jumps straight here.
 */
object SeventhStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return EnableElsaToCompleteFragment()
    }
}
