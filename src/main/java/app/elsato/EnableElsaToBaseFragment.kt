/*
 * Base for the flow's pages. enableFragment is the parent fragment when that parent is an
 * EnableElsaToFlowFragment, and null otherwise. onDestroyView calls onTabDeselected, so each
 * page's view cleanup also runs at teardown.
 */
package app.elsato

import com.sellerex.id.IdEnableElsaToDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.enableaccountprotection.EnableElsaToFlowFragment
import dialogs.FocusClearingFragment

abstract class EnableElsaToBaseFragment : FocusClearingFragment() {

    val enableFragment: EnableElsaToFlowFragment?
        get() = parentFragment as? EnableElsaToFlowFragment

    override fun onTabDeselected() { }

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }

    // Stores the details in the flow; with an email state they also become the pending modification
    internal var accountDetails: IdEnableElsaToDetails?
        get() = enableFragment?.accountDetails
        set(value) {
            // A null value is ignored, so this setter can't clear the details. With no parent the
            // details are dropped, but an emailState still becomes pending.
            value?.let {
                enableFragment?.accountDetails = it
                if (it.emailState != null) {
                    SupercellId.setPendingElsaToModification(it)
                }
            }
        }
}
