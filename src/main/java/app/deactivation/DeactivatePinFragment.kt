/*
 * Runs the PIN page of deactivation. The view registers this fragment as a dialog-attach listener
 * on the main host and unregisters it on destroy, so an error dialog can re-enable the buttons.
 * The positive button checks the stored email state and a full PIN, then feeds the token from PIN
 * authentication into the elsaTo.disable request. Success clears the pending deactivation,
 * refetches the profile and closes the page.
 */
package app.deactivation

import account.linking.ApiException
import account.linking.ResponseHandler
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setTextKey
import app.util.launchRequest
import app.util.toMain
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_enable_account_protection_enter_email_pin_page.*

/**
 * Second page of the deactivate-protection flow: the PIN mailed by the intro proves the account for
 * account/elsaTo.disable, and elsaTo.disable then turns the protection off and the flow closes.
 */
internal class DeactivatePinFragment : DeactivateProtectionFragment(), DialogAttachListener {

    override fun getTitleResId(): Int? = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_enable_account_protection_enter_email_pin_page, container, false)

    override fun onReset() {
        pinEditText?.setPin("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toMain()?.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Posted to the field's queue, so the clipboard check runs after onResume returns, each
        // time the page resumes.
        pinEditText?.let { it.post(it::testClipboardForPin) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toMain()?.addListener(this)
        subtitleTextView.setTextKey("enable_account_protection_enter_email_pin_description")

        negative_button.setOnClickListener {
            positive_button.isEnabled = false
            negative_button.isEnabled = false
            // Cancel clears the pending deactivation before leaving, just as success does.
            SupercellId.clearPendingElsaToDeactivate()
            toMain()?.popBackOrDismiss()
        }
        positive_button.setOnClickListener onClickToDisable@{
            // Disabled until a dialog attaching (an error) or the flow closing.
            positive_button.isEnabled = false
            negative_button.isEnabled = false

            val state = deactivateDetails?.emailState
            // Either failure below leaves both buttons disabled; they come back on when the error
            // dialog attaches and onAttach runs.
            if (state == null) {
                toMain()?.showErrorMessage("generic", null)
                return@onClickToDisable
            }
            if (!pinEditText.isFull()) {
                toMain()?.showErrorMessage("invalid_pin", null)
                return@onClickToDisable
            }
            val api = SupercellId.sharedServices.api
            // The PIN text goes out with the email state and the scope string; the token the
            // authentication yields is sent as accountAuthenticationToken.
            val disabled = a_2.N(api.authApiClient.completePinAuthentication(state, pinEditText.text.toString(), "account/elsaTo.disable")) { token: String ->
                a_2.M(api.client.request("elsaTo.disable", mapOf("accountAuthenticationToken" to token)), ResponseHandler(api.client))
            }
            // An expired PIN authentication ends the deactivation, as DeactivateErrorHandler handles it.
            a_2.O(disabled) { e -> if (e is ApiException && e.error == "expired") ApiException("disable_account_protection_expired") else e }
                .launchRequest(this, { fragment: DeactivatePinFragment, _ ->
                    SupercellId.clearPendingElsaToDeactivate()
                    SupercellId.sharedServices.profileStore.fetchProfile()
                    // Goes through the fragment that launchRequest hands back rather than the
                    // outer this.
                    fragment.toMain()?.popBackOrDismiss()
                }, DeactivateErrorHandler)
        }
    }

    // Any dialog attaching re-enables both buttons, whichever click disabled them.
    override fun onAttach(dialogFragment: BaseDialogFragment) {
        positive_button.isEnabled = true
        negative_button.isEnabled = true
    }
}
