/*
 * Lets the user enter the PIN sent for the current address. The positive button completes the
 * "account/identifier.change" PIN authentication using the fid from
 * changeEmailDetails.currentEmailState. The call is wrapped in EmailErrorMapper and given to a_2.H
 * together with EmailChangeSetter and ChangeEmailErrorHandler2. The fragment adds itself as a
 * DialogAttachListener in onViewCreated and removes itself in onDestroyView. onAttach turns back
 * on the buttons that every click disables.
 */
package changeemail

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import account.linking.EmailErrorMapper
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.ui.util.EmailValidator
import app.ui.util.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.a_2

class ChangeEmailPinFragment : ChangeEmailBaseFragment(), DialogAttachListener {
    override fun getTitleResId(): Int? = 0

    /**
     * Puts the page back to its starting state: the subtitle is redrawn from the current details
     * and the PIN is emptied.
     */
    override fun onReset() {
        showCurrentEmail()

        view?.findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    fun showCurrentEmail() {
        // If the details or currentEmail are null, the subtitle keeps whatever text it already
        // has.
        changeEmailDetails?.currentEmail?.let { email ->
            view?.findViewById<TextView>(R.id.subtitleTextView)?.setTextKeyWithReplacements(
                    "account_settings_change_email_verify_current_email_subtitle", Pair("email address", SpannableStringBuilder().apply {
                        append(EmailValidator.formatEmail(email), ForegroundColorSpan(resources.getColor(R.color.black, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    })
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_enter_pin_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with addListener in onViewCreated, so this fragment is not notified after its view
        // is gone.
        a_2.l(this)?.removeListener(this)
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun onResume() {
        super.onResume()

        view?.findViewById<PinEntryView>(R.id.pinEditText)?.let {
            // Posting runs the clipboard check after the UI work already queued, not during
            // onResume itself.
            it.post(it::testClipboardForPin)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        showCurrentEmail()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.setTextKey("account_settings_change_email_verify_current_email_button_negative")
        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.setOnClickListener {
            // Both choices disable both buttons first, and only onAttach turns them back on.
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.isEnabled = false
            // Cancelling drops the stored pending change before leaving the flow.
            SupercellId.clearPendingEmailChange()
            a_2.l(this)?.popBackOrDismiss()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.setTextKey("account_settings_change_email_verify_current_email_button_positive")
        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.isEnabled = false

            val fid = changeEmailDetails?.currentEmailState
            // The PIN is read before the checks but used only when both checks pass.
            val pin = view.findViewById<PinEntryView>(R.id.pinEditText).text.toString()

            // Checks run in order: a missing fid reports "generic" even when the PIN is also
            // incomplete, and a PIN that is not full reports "invalid_pin".
            if (fid == null) {
                a_2.l(this)?.showErrorMessage("generic")
            } else if (!view.findViewById<PinEntryView>(R.id.pinEditText).isFull()) {
                a_2.l(this)?.showErrorMessage("invalid_pin")
            } else {
                val pinAuthentication = SupercellId.sharedServices.api.pinAuthentication
                // Wraps the completion call in EmailErrorMapper, which is built from the same
                // pinAuthentication object.
                val call = a_2.O(pinAuthentication.completePinAuthentication(fid, pin, "account/identifier.change"), EmailErrorMapper(pinAuthentication))
                // Both handlers take this fragment first: EmailChangeSetter then takes a String
                // token, and ChangeEmailErrorHandler2 takes an Exception.
                a_2.H(call, this, EmailChangeSetter.instance, ChangeEmailErrorHandler2.instance)
            }
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.setButtonEnabledAlpha(!view.findViewById<PinEntryView>(R.id.pinEditText).isFull())

        // Recomputes the button alpha on every PIN change, using the same isFull test as the
        // initial call above.
        view.findViewById<PinEntryView>(R.id.pinEditText)?.onPinChangedListener = { pinView: PinEntryView, _: CharSequence? ->
            view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.setButtonEnabledAlpha(!pinView.isFull())
        }
    }

    /**
     * The view is null-checked because this can run when the fragment has no view.
     */
    override fun onAttach(baseDialogFragment: BaseDialogFragment) {
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)?.isEnabled = true
        view?.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)?.isEnabled = true
    }
}
