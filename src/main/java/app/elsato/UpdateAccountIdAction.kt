/*
 * Stores the String as emailState, which makes the details pending, then advances the flow.
 */
package app.elsato

import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults

internal val UpdateAccountIdAction: ElsaToIntroFragment.(String) -> Unit = { state ->
    accountDetails = accountDetails?.copyWithDefaults(emailState = state)
    enableFragment?.goToNextPage()
}
