/*
 * Shows any failure from the deactivation PIN request to the user; only the expired-protection
 * error code also clears the pending deactivation and closes the page.
 */
package app.deactivation

import account.linking.ProtectionException
import app.util.toMain
import com.sellerex.id.SupercellId

internal object DeactivateErrorHandler : Function2<DeactivateProtectionFragment, Exception, Unit> {

    override fun invoke(fragment: DeactivateProtectionFragment, error: Exception) {
        fragment.toMain()?.showError(error, null)
        if (error is ProtectionException && error.errorCode == "disable_account_protection_expired") {
            SupercellId.clearPendingElsaToDeactivate()
            fragment.toMain()?.popBackOrDismiss()
        }
    }

}
