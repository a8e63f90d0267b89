package app.dorbevel.register

import com.sellerex.id.ui.dorbevel.register.DorbeVelRegisterFlowFragment
import dialogs.FocusClearingFragment

abstract class DorbeVelBaseFragment : FocusClearingFragment() {

    /**
     * Returns null unless the direct parent is a DorbeVelRegisterFlowFragment, so callers use
     * safe calls.
     */
    val registerFlowFragment: DorbeVelRegisterFlowFragment?
        get() {
            val parentFragment = parentFragment

            return if (parentFragment is DorbeVelRegisterFlowFragment) parentFragment else null
        }
}
