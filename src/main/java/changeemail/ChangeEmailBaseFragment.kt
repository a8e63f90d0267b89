/*
 * Base for the change-email pages; it reads the enclosing flow fragment from the parent fragment
 * and takes its shared details from there, and both are null when the parent is another type.
 */
package changeemail

import com.sellerex.id.ui.changeemail.ChangeEmailFlowFragment
import dialogs.FocusClearingFragment

abstract class ChangeEmailBaseFragment : FocusClearingFragment() {

    internal val changeEmailDetails
        get() = changeEmailFragment?.changeEmailDetails

    val changeEmailFragment
        get() = parentFragment as? ChangeEmailFlowFragment

    override fun onTabDeselected() { }

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }
}
