package changeemail

import com.sellerex.id.SupercellId
import ic.g0_2

object ClearChangeEmailAction : (ChangeEmailConfirmFragment, g0_2<*>) -> Unit {
    /**
     * Success path: drop the pending change, then advance if the parent fragment is set.
     */
    override fun invoke(change: ChangeEmailConfirmFragment, job: g0_2<*>) {
        SupercellId.clearPendingEmailChange()
        change.changeEmailFragment?.goToNextPage()
    }
}
