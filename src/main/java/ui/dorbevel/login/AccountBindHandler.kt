/*
 * Completes a confirmed login from its ScidToken, choosing by subtype; both paths pass the
 * fragment's email and remember choice to SupercellId.
 */
package ui.dorbevel.login

import app.id.model.ScidToken
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.H

object AccountBindHandler : (DorbeVelLoginConfirmFragment, ScidToken) -> Unit
{
  override fun invoke(fragment: DorbeVelLoginConfirmFragment, scidToken: ScidToken)
  {
    if (scidToken is ScidToken.UnboundScidToken)
    {
      val token = scidToken.scidToken
      SupercellId.loadAccount(fragment.getEmail(), token, fragment.isRememberEnabled)
      SupercellId.dismiss()
    }
    else if (scidToken is ScidToken.BoundScidToken)
    {
      val token = scidToken.bindToken
      val scToken = scidToken.scidToken
      // Bound: the bind result goes to H with FlowRefreshAction and LoginErrorReporter; a token of
      // neither subtype does nothing.
      SupercellId.bindAccount(token, scToken, fragment.getEmail(), fragment.isRememberEnabled).H(fragment, FlowRefreshAction, LoginErrorReporter)
    }
  }
}
