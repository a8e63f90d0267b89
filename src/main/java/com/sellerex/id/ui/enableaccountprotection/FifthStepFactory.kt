package com.sellerex.id.ui.enableaccountprotection

import app.elsato.EnterPinPage
import dialogs.FocusClearingFragment

/**
 * Page 4; setPinFromSms looks up this type to fill in SMS codes.
 */
object FifthStepFactory : () -> FocusClearingFragment {
    override fun invoke(): FocusClearingFragment {
        return EnterPinPage()
    }
}
