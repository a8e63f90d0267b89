/*
 * Shows a failed account bind's exception via showError on l(); a null l() skips it.
 */
package ui.dorbevel.login

import io.sentry.android.ndk.l

object LoginErrorReporter : (DorbeVelLoginConfirmFragment, Exception) -> Unit
{
  override fun invoke(fragment: DorbeVelLoginConfirmFragment, exception: Exception)
  {
    fragment.l()?.showError(exception, null)
  }
}
