/*
 * Handles a failed email-PIN submission: every exception is shown, and an expired-protection
 * ApiException also clears the pending modification and leaves the flow.
 */
package app.elsato

import com.sellerex.id.SupercellId
import account.linking.ApiException
import io.sentry.android.ndk.a_2

object HandlePinErrorAction : Function2<EnterEmailPinFragment, Exception, Unit> {
    override fun invoke(p1: EnterEmailPinFragment, p2: Exception) {
        a_2.l(p1)?.showError(p2, null)

        if (p2 is ApiException && p2.message == "enable_account_protection_expired") {
            SupercellId.clearPendingElsaToModification()
            a_2.l(p1)?.popBackOrDismiss()
        }
    }
}
