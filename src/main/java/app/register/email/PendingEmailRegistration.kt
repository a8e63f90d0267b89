/*
 * Function object that stores the email as a pending registration with the marketing choice, logs
 * an analytics event, then passes the email to the fragment's register flow and advances it.
 */
package app.register.email

import analytics.Analytics
import com.sellerex.id.SupercellId

class PendingEmailRegistration(
    val email: String,
    val acceptMarketing: Boolean
) : (RegisterEnterEmailFragment, Boolean) -> Unit {
    override fun invoke(
        receiver: RegisterEnterEmailFragment,
        checkboxChecked: Boolean
    ) {
        SupercellId.setPendingRegistrationWithEmail(email, acceptMarketing)

        Analytics.trackEvent(
            SupercellId.sharedServices.analyticsManager,
            "Accept marketing",
            "Selection"
        )

        // Both steps are skipped when registerFlow is null.
        receiver.registerFlow?.email = email
        receiver.registerFlow?.goToNextPage()
    }
}
