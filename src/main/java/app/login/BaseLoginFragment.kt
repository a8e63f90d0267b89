package app.login

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.login.LoginFlowFragment
import dialogs.FocusClearingFragment

abstract class BaseLoginFragment : FocusClearingFragment() {

    /**
     * Returns null when the parent is not a LoginFlowFragment; the properties below then fall back
     * to null or false.
     */
    fun getLoginFragment(): LoginFlowFragment? {
        return parentFragment as? LoginFlowFragment
    }

    val loginEmail: String?
        get() = getLoginFragment()?.loginDetails?.email

    val isLoginBusy: Boolean
        get() = getLoginFragment()?.forcedLogin?.value ?: false

    val isRememberEnabled: Boolean
        get() = getLoginFragment()?.loginDetails?.remember ?: false

    val connectedSystem: IdConnectedSystem?
        get() = getLoginFragment()?.connectedSystem
}
