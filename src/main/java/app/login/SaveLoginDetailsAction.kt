/*
 * Email entry callback that stores the email and remember choice as the pending login and logs a
 * "Remember me" event. It then copies both values into the parent's loginDetails and moves the
 * flow to its next page.
 */
package app.login

import com.sellerex.id.SupercellId

internal class SaveLoginDetailsAction(
        val email: String,
        val rememberMe: Boolean
) : (EmailEntryFragment, Boolean) -> Unit {
    override fun invoke(receiver: EmailEntryFragment, it: Boolean) {
        SupercellId.setPendingLoginWithEmail(email, rememberMe)
        SupercellId.sharedServices.analytics.logEvent("Remember me", "Selection")

        // Each copy runs only when loginDetails is non-null, and the second copy builds on the
        // value the first one wrote.
        receiver.loginFragment?.loginDetails?.let { details ->
            receiver.loginFragment?.loginDetails = details.copy(email = email)
        }
        receiver.loginFragment?.loginDetails?.let { details ->
            receiver.loginFragment?.loginDetails = details.copy(remember = rememberMe)
        }

        receiver.loginFragment?.goToNextPage()
    }
}
