/*
 * Shows any error from the email change confirmation on MainActivity. Only an ApiException whose
 * error is change_email_expired also clears the pending change and leaves the page.
 */
package changeemail

import account.linking.ApiException
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity

object ChangeEmailErrorHandler : (ChangeEmailConfirmFragment, Exception) -> Unit {
    override fun invoke(fragment: ChangeEmailConfirmFragment, ex: Exception) {
        (fragment.activity as? MainActivity)?.run {
            showError(ex, null)
        }
        if (ex is ApiException) {
            if (ex.error == "change_email_expired") {
                SupercellId.clearPendingEmailChange()
                (fragment.activity as? MainActivity)?.popBackOrDismiss()
            }
        }
    }
}
