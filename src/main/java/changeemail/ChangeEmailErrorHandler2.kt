/*
 * Shows any exception from completing the change-email PIN through the object a_2.l returns for
 * the fragment. A ProtectionException whose error is "change_email_expired" also clears the
 * pending change and leaves the flow. One shared instance lives in the companion.
 */
package changeemail

import account.linking.ProtectionException
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2

class ChangeEmailErrorHandler2 : (ChangeEmailPinFragment, Exception) -> Unit {
    override fun invoke(fragment: ChangeEmailPinFragment, e: Exception) {
        a_2.l(fragment)?.showError(e)

        if (e is ProtectionException) {
            if (e.error == "change_email_expired") {
                SupercellId.clearPendingEmailChange()
                a_2.l(fragment)?.popBackOrDismiss()
            }
        }
    }

    companion object {
        val instance = ChangeEmailErrorHandler2()
    }
}
