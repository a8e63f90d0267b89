/*
 * Same as the intro page's handler: show the error, and on the expired code clear the pending
 * modification and leave.
 */
package app.elsato

import account.linking.ApiException
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.l

internal val HandlePhoneErrorAction: EnterPinPage.(Exception) -> Unit = { error ->
    l()?.showError(error, null)
    if (error is ApiException && error.errorCode == "enable_account_protection_expired") {
        SupercellId.clearPendingElsaToModification()
        l()?.popBackOrDismiss()
    }
}
