/*
 * Writes the constructor value into the phone field and p2 into phoneState of the account details,
 * then advances the flow; null details stay null.
 */
package app.elsato

import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults

internal class SetEmailAction(private val email: String) : Function2<EnableElsaToPhoneFragment, String, Unit> {
    override fun invoke(p1: EnableElsaToPhoneFragment, p2: String) {
        val accountDetails = p1.accountDetails
        p1.accountDetails = accountDetails?.let {
            it.copyWithDefaults(phone = email, phoneState = p2)
        }
        p1.enableFragment?.goToNextPage()
    }
}
