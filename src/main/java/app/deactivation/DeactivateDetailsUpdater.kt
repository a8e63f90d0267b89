/*
 * Stores a string as emailState on a copy of the intro page's flow details, writes the copy back
 * to the parent flow, marks it pending with SupercellId, then advances the flow even when no
 * details exist.
 */
package app.deactivation

import com.sellerex.id.SupercellId
import com.sellerex.id.ui.deactivateaccountprotection.DeactivateElsaToFlowFragment

internal object DeactivateDetailsUpdater : Function2<DeactivateIntroFragment, String, Unit> {

    override fun invoke(fragment: DeactivateIntroFragment, attachment: String) {
        val newDetails = fragment.deactivateDetails
            ?.copy(emailState = attachment)

        if (newDetails != null) {
            (fragment.parentFragment as? DeactivateElsaToFlowFragment)?.details = newDetails
            if (newDetails.emailState != null) {
                SupercellId.setPendingElsaToDeactivate(newDetails)
            }
        }
        (fragment.parentFragment as? DeactivateElsaToFlowFragment)?.goToNextPage()
    }
}
