package ui.dorbevel.login

import com.sellerex.id.model.IdConnectedSystem
import dialogs.FocusClearingFragment

/**
 * Every accessor gives null or false when the parent is not a DorbeVelLoginFlowFragment.
 */
internal abstract class BaseLoginFragment : FocusClearingFragment() {

    fun getEmail() = getLoginFragment()?.loginDetails?.email

    /**
     * A missing flow fragment or forcedLogin value counts as false.
     */
    fun isDorbeVelEnabled() = getLoginFragment()?.forcedLogin?.value ?: false

    fun getLoginFragment() = parentFragment as? DorbeVelLoginFlowFragment

    fun isRememberEnabled() = getLoginFragment()?.loginDetails?.remember ?: false

    fun getConnectedSystem(): IdConnectedSystem? = getLoginFragment()?.connectedSystem
}
