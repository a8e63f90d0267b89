/*
 * Shows the intro page of the deactivation flow: cancel clears the pending deactivation and
 * leaves, while confirm starts PIN authentication for the flow's email and routes the result to
 * DeactivateDetailsUpdater or DeactivateErrorHandler. Both buttons are disabled on tap and
 * re-enabled only in onAttach, so the page registers as a dialog listener while its view exists.
 */
package app.deactivation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setHighlightedLinks
import app.util.launchRequest
import app.util.toMain
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import kotlinx.android.synthetic.main.fragment_deactivate_account_protection_intro_page.*

internal class DeactivateIntroFragment : DeactivateProtectionFragment(), DialogAttachListener {

    override fun getTitleResId(): Int? = -1

    override fun onTabSelected() {
        with(SupercellId.sharedServices) {
            analytics.trackScreen("Deactivate Account Protection")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_deactivate_account_protection_intro_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so a dialog attaching later cannot reach the
        // buttons of a destroyed view.
        toMain()?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toMain()?.addListener(this)

        setHighlightedLinks(
            subtitleTextView,
            "disable_account_protection_intro_description",
            resources.getColor(R.color.black, null)
        )

        negative_button.setOnClickListener {
            // disable ui
            positive_button.isEnabled = false
            negative_button.isEnabled = false

            // clear pending approve and go back
            SupercellId.clearPendingElsaToDeactivate()
            toMain()?.popBackOrDismiss()
        }
        positive_button.setOnClickListener onClickToDeactivate@{
            // disable ui
            positive_button.isEnabled = false
            negative_button.isEnabled = false

            // With no email there is nothing to authenticate, so a generic error is shown and the
            // buttons stay disabled until a dialog attach calls onAttach.
            val email = deactivateDetails?.email
            if (email == null) {
                toMain()?.showErrorMessage(
                    "generic",
                    null
                )
                return@onClickToDeactivate
            }

            // This page is passed as attachment so the two stateless handler objects receive it as
            // their first argument.
            SupercellId.sharedServices.api.authApiClient.startPinAuthentication(
                email,
                "account/elsaTo.disable",
                null
            ).launchRequest(
                attachment = this,
                onSuccess = DeactivateDetailsUpdater,
                onError = DeactivateErrorHandler
            )
        }
    }

    // Any dialog attaching re-enables both buttons, which is the only way back from the disabled
    // state set by the click handlers.
    override fun onAttach(dialog: BaseDialogFragment) {
        positive_button.isEnabled = true
        negative_button.isEnabled = true
    }
}
