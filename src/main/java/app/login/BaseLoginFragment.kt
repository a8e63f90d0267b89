/*
 * Gives login pages read-only shortcuts into the parent LoginFlowFragment. Each property is read
 * from the parent on every access, and yields null or false when there is no such parent.
 */
package app.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.login.LoginFlowFragment
import dialogs.FocusClearingFragment

abstract class BaseLoginFragment : FocusClearingFragment() {

    val loginFragment: LoginFlowFragment?
        get() = parentFragment as? LoginFlowFragment

    val loginEmail: String?
        get() = loginFragment?.loginDetails?.email

    val isLoginBusy: Boolean
        get() = loginFragment?.forcedLogin?.value ?: false

    val isRememberEnabled: Boolean
        get() = loginFragment?.loginDetails?.remember ?: false

    val connectedSystem: IdConnectedSystem?
        get() = loginFragment?.connectedSystem
}
