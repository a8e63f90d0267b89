package app.deactivation

import com.sellerex.id.IdDeactivateElsaToDetails
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateElsaToFlowFragment
import dialogs.FocusClearingFragment

abstract class DeactivateProtectionFragment : FocusClearingFragment() {

    /**
     * Null when this page is not inside a DeactivateElsaToFlowFragment, or that flow
     * holds no details.
     */
    val deactivateDetails : IdDeactivateElsaToDetails?
        get() = (parentFragment as? DeactivateElsaToFlowFragment)?.details
}
