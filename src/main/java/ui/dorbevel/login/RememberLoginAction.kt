/*
 * Saves the chosen email and remember flag as the pending login, logs the selection, copies both
 * into loginDetails and moves to the next page.
 */
package ui.dorbevel.login

import com.sellerex.id.SupercellId

class RememberLoginAction(val email: String, val isRemembered: Boolean) : (EnterEmailFragment, Boolean) -> Unit
{
  override fun invoke(enterEmail: EnterEmailFragment, isRemembered: Boolean)
  {
    SupercellId.setPendingLoginWithEmail(this.email, this.isRemembered)

    SupercellId.sharedServices.analytics.trackEvent("Remember me", "Selection")

    enterEmail.loginFragment?.loginDetails?.copy(email = this.email)
        ?.let {
          enterEmail.loginFragment?.loginDetails = it
        }

    // Copies the already-updated details, keeping the new email; both values come from the
    // constructor.
    enterEmail.loginFragment?.loginDetails?.copy(remember = this.isRemembered)
      ?.let {
        enterEmail.loginFragment?.loginDetails = it
      }
    enterEmail.loginFragment?.goToNextPage()
  }
}
