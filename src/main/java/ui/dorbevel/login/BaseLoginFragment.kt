package ui.dorbevel.login

import com.sellerex.id.model.IdConnectedSystem
import dialogs.FocusClearingFragment

/**
 * Every accessor gives null or false when the parent is not a DorbeVelLoginFlowFragment.
 */
abstract class BaseLoginFragment : FocusClearingFragment() {

    fun getEmail() = loginFragment?.loginDetails?.email

    /**
     * A missing flow fragment or forcedLogin value counts as false.
     */
    val isDorbeVelEnabled get() = loginFragment?.forcedLogin?.value ?: false

    val loginFragment get() = parentFragment as? DorbeVelLoginFlowFragment

    val isRememberEnabled get() = loginFragment?.loginDetails?.remember ?: false

    val connectedSystem: IdConnectedSystem? get() = loginFragment?.connectedSystem
}
