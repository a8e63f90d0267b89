/*
 * Base for register pages; registerFlow is the parent RegisterFlowFragment, or null otherwise.
 */
package app.register.email

import com.sellerex.id.ui.register.RegisterFlowFragment
import dialogs.FocusClearingFragment

abstract class RegisterFragmentBase : FocusClearingFragment() {

    val registerFlow: RegisterFlowFragment?
        get() = parentFragment as? RegisterFlowFragment
}
