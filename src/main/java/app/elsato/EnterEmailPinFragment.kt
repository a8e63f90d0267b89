/*
 * Runs the email-PIN page of the account protection flow: it shows the target email in the
 * subtitle, collects the PIN and submits it together with the recovery codes. The lazy
 * recoveryCodes deferred is first read on tab selection and read again on submit, so each fragment
 * instance makes at most one generate request. Both buttons are disabled on tap and enabled again
 * only in onDialogDismissed.
 */
package app.elsato

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setTextKeyWithReplacements
import app.ui.util.ViewExtensions
import app.ui.util.EmailValidator
import com.sellerex.id.IdEnableElsaToDetails.Companion.copyWithDefaults
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment
import dialogs.DialogListener
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_enable_account_protection_enter_email_pin_page.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class EnterEmailPinFragment : EnableElsaToBaseFragment(), DialogListener {

    // Reuses the recovery codes already in the details, otherwise asks the server for new ones.
    val recoveryCodes: Deferred<Pair<List<String>, String>> by lazy {
        // The cached pair is used only when both codes and token are present; if either is
        // missing, a fresh generateRecoveryCodes request is made.
        val codes = accountDetails?.recoveryCodes
        val token = accountDetails?.recoveryCodesToken
        if (codes != null && token != null) {
            CompletableDeferred<Pair<List<String>, String>>(Pair(codes, token))
        } else {
            SupercellId.sharedServices.api.elsaTo.generateRecoveryCodes()
        }
    }

    fun trackScreenView() {
        SupercellId.sharedServices.analytics
    }

    override fun getTitleResId(): Int? = 0

    override fun onTabSelected() {
        updateSubtitle()
        pinEditText?.setPin("")
        // Starts or reuses the recovery code fetch, and its result is copied into accountDetails
        // so later pages see the same codes.
        a_2.K(recoveryCodes, this) { fragment: EnterEmailPinFragment, codes: Pair<List<String>, String> ->
            val details = fragment.accountDetails
            fragment.accountDetails = if (details != null) {
                details.copyWithDefaults(recoveryCodes = codes.first, recoveryCodesToken = codes.second)
            } else {
                null
            }
        }
    }

    fun updateSubtitle() {
        // Does nothing until both an email and the subtitle view exist, so calling it before the
        // view is created is a no-op.
        val email = accountDetails?.email ?: return
        val textView = subtitleTextView ?: return
        val builder = SpannableStringBuilder()
        // The email is wrapped left-to-right before it goes into the span.
        builder.append(EmailValidator.formatEmail(email), ForegroundColorSpan(resources.getColor(R.color.black, null)), 33)
        // The "email address" placeholder in the localized text is replaced by the coloured email
        // span.
        setTextKeyWithReplacements(
            textView,
            "enable_account_protection_enter_email_pin_description",
            arrayOf(Pair("email address", builder)),
            null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_email_pin_page, group, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the addDialogListener call made in onViewCreated.
        a_2.l(this)?.removeDialogListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Posting runs the clipboard check on a later pass of the UI thread's message queue
        // instead of inside onResume.
        pinEditText?.let { pinView -> pinView.post(pinView::testClipboardForPin) }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        a_2.l(this)?.addDialogListener(this)
        updateSubtitle()
        negative_button.setOnClickListener {
            positive_button.isEnabled = false
            negative_button.isEnabled = false
            // Cancelling drops the pending modification before leaving the page.
            SupercellId.clearPendingElsaToModification()
            a_2.l(this)?.popBackOrDismiss()
        }
        positive_button.setOnClickListener {
            positive_button.isEnabled = false
            negative_button.isEnabled = false
            // emailState is sent as the token for modifyElsaTo; when it is missing a generic error
            // is shown instead of a request.
            val token = accountDetails?.emailState
            val pin = pinEditText.text.toString()
            if (token == null) {
                a_2.l(this)?.showErrorMessage("generic", null)
            } else if (!pinEditText.isFull()) {
                a_2.l(this)?.showErrorMessage("invalid_pin", null)
            } else {
                // The modification request and the recovery codes run concurrently, and the async
                // block finishes only after both, giving Pair(modification result, codes pair),
                // the shape ClearClipboardAction reads.
                val modification = SupercellId.sharedServices.api.elsaTo.modifyElsaTo(token, pin)
                val codes = recoveryCodes
                a_2.H(
                    GlobalScope.async { Pair(modification.await(), codes.await()) },
                    this,
                    ClearClipboardAction,
                    HandlePinErrorAction,
                    null)
            }
        }
        // The dimming follows the PIN on every change, but the click handler still checks isFull
        // itself.
        ViewExtensions.setDimmed(positive_button, !pinEditText.isFull())
        pinEditText.onPinChangedListener = { pinEditText, _ ->
            ViewExtensions.setDimmed(positive_button, !pinEditText.isFull())
        }
    }

    /**
     * Enables again the two buttons that either click handler disabled.
     */
    override fun onDialogDismissed(dialog: BaseDialogFragment) {
        positive_button.isEnabled = true
        negative_button.isEnabled = true
    }
}
