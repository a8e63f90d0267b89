package changeemail

import com.sellerex.id.SupercellId

class EmailChangeSetter : (ChangeEmailPinFragment, String) -> Unit {
    /**
     * The current address's authentication token is stored on a copy of the details, and that copy becomes
     * both the pending change and the flow's details. The flow advances even when the details are
     * null.
     */
    override fun invoke(fragment: ChangeEmailPinFragment, token: String) {
        val pendingDetails = fragment.changeEmailDetails?.copy(currentEmailAuthenticationToken = token)
        pendingDetails?.let {
            SupercellId.pendingEmailChange = it

            fragment.changeEmailFragment?.let { flow ->
                flow.details = it
            }
        }

        fragment.changeEmailFragment?.goToNextPage()
    }

    companion object {
        val instance = EmailChangeSetter()
    }
}
