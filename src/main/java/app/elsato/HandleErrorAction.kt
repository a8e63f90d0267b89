/*
 * Shows any error from the phone step; when the API error message is
 * "enable_account_protection_expired", it also clears the pending modification and leaves the
 * flow.
 */
package app.elsato

import account.linking.ApiException
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

object HandleErrorAction : Function2<EnableElsaToPhoneFragment, Exception, Unit> {
    override fun invoke(p1: EnableElsaToPhoneFragment, p2: Exception) {
        a_2.l(p1)?.showError(p2, null)

        if (p2 is ApiException && p2.message == "enable_account_protection_expired") {
            SupercellId.clearPendingElsaToModification()
            a_2.l(p1)?.popBackOrDismiss()
        }
    }
}
