/*
 * Records the email as a pending registration, then hands it to the fragment's register flow and
 * advances to the next page.
 */
package app.dorbevel.register

import com.sellerex.id.SupercellId

internal class RegisterWithEmailAction(private val email: String) : (EnterEmailFragment, Boolean) -> Unit {
    override fun invoke(fragment: EnterEmailFragment, emailOptIn: Boolean) {
        SupercellId.setPendingRegistrationWithEmail(email, false)
        // When registerFlowFragment is null, both flow steps are skipped and only the pending
        // registration is set.
        fragment.registerFlowFragment?.email = email
        fragment.registerFlowFragment?.goToNextPage()
    }
}
