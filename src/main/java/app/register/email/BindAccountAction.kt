/*
 * Given the PIN page and a bound token, starts bindAccount with the bind token, token, flow email
 * and true, and hands it to a_2.H alongside ResetRegistrationAction and ShowErrorAction.
 */
package app.register.email

import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import app.id.model.ScidToken

internal object BindAccountAction : Function2<RegisterEnterPinFragment, ScidToken.BoundScidToken, Unit> {
    override operator fun invoke(fragment: RegisterEnterPinFragment, data: ScidToken.BoundScidToken) {
        val bindToken = data.bindToken
        val scidToken = data.scidToken
        a_2.H(SupercellId.bindAccount(bindToken, scidToken, fragment.registerFlow?.email, true),
            fragment, ResetRegistrationAction, ShowErrorAction, null)
    }
}
