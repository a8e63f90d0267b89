/*
 * Stores the String as phoneAuthenticationToken and advances. With null details nothing is stored,
 * but the flow still advances.
 */
package app.elsato

import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults

internal val UpdatePhoneNumberAction: EnterPinPage.(String) -> Unit = { token ->
    accountDetails = accountDetails?.copyWithDefaults(phoneAuthenticationToken = token)
    enableFragment?.goToNextPage()
}
