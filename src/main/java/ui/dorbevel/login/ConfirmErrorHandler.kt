/*
 * Shows a failed confirmation's exception via showError on l(), skipping it when l() is null.
 */
package ui.dorbevel.login

import io.sentry.android.ndk.l

object ConfirmErrorHandler : (DorbeVelLoginConfirmFragment, Exception) -> Unit
{
  override fun invoke(fragment: DorbeVelLoginConfirmFragment, exception: Exception)
  {
    fragment.l()?.showError(exception, null)
  }
}
