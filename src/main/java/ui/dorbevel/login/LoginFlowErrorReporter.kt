/*
 * Same error display as LoginErrorReporter, but for the enter-email page.
 */
package ui.dorbevel.login

import io.sentry.android.ndk.l

object LoginFlowErrorReporter : (EnterEmailFragment, Exception) -> Unit
{
  override fun invoke(fragment: EnterEmailFragment, exception: Exception)
  {
    fragment.l()?.showError(exception, null)
  }
}
