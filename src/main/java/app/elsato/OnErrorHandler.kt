/*
 * Shows every error, and only for an ApiException whose error is enable_account_protection_expired
 * does it also clear the pending modification and call popBackOrDismiss.
 */
package app.elsato

import account.linking.ApiException
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.l

object OnErrorHandler : (EnableElsaToConfirmFragment, Exception) -> Unit
{
  override fun invoke(p1: EnableElsaToConfirmFragment, p2: Exception) {
      l(p1)?.showError(p2, null)
      if (p2 is ApiException && p2.error == "enable_account_protection_expired") {
        SupercellId.clearPendingElsaToModification()
        l(p1)?.popBackOrDismiss()
      }
    }
}
