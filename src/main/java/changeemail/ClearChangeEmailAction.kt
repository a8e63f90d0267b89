/*
 * Ignores the Deferred, clears the pending email change, then advances changeEmailFragment to its
 * next page when one is set.
 */
package changeemail

import com.sellerex.id.SupercellId
import kotlinx.coroutines.Deferred

object ClearChangeEmailAction : (ChangeEmailConfirmFragment, Deferred<*>) -> Unit {
    override fun invoke(change: ChangeEmailConfirmFragment, job: Deferred<*>) {
        SupercellId.clearPendingEmailChange()
        change.changeEmailFragment?.goToNextPage()
    }
}
