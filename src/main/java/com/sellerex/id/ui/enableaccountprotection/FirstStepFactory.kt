package com.sellerex.id.ui.enableaccountprotection

import app.elsato.ElsaToIntroFragment
import dialogs.FocusClearingFragment

/**
 * Page 0; start page when details hold no step data.
 */
object FirstStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return ElsaToIntroFragment()
    }
}
