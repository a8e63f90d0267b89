/*
 * Handles the ScidToken from loginConfirm. An unbound token loads the account and dismisses. A
 * bound token starts bindAccount; on success FlowRefreshAction moves the flow on, and a failure
 * goes to ShowErrorAction.
 */
package app.login

import app.id.model.ScidToken
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.observe

internal object LoginResultAction : (LoginConfirmFragment, ScidToken) -> Unit {
    override fun invoke(receiver: LoginConfirmFragment, data: ScidToken) {
        when (data) {
            is ScidToken.UnboundScidToken -> {
                SupercellId.loadAccount(receiver.loginEmail, data.scidToken, receiver.isRememberEnabled)
                SupercellId.dismiss()
            }
            is ScidToken.BoundScidToken -> {
                // Email and remember flag are read from the fragment when the callback runs.
                SupercellId.bindAccount(data.bindToken, data.scidToken, receiver.loginEmail, receiver.isRememberEnabled)
                        .observe(receiver, FlowRefreshAction, ShowErrorAction)
            }
        }
    }
}
