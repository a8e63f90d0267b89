/*
 * Shows a PIN entry page and, when the PIN is full, sends it to registration.confirmCreate with
 * the email held by the parent flow fragment. The fragment adds itself as a listener in
 * onViewCreated and removes itself in onDestroyView, and onAttach turns back on the buttons that
 * both click handlers disable. onReset refreshes the email subtitle and clears the PIN.
 */
package app.dorbevel.register

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.util.setButtonEnabledAlpha
import app.ui.util.EmailValidator
import app.asset.replaceExpressions
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_pin_page.*

class EnterPinFragment : DorbeVelBaseFragment(), DialogAttachListener {

    // Hides the text view when the localized string is empty (length 0 gives GONE) and otherwise
    // shows it with its expressions expanded by PrivacyLinkAppender.
    object PrivacyTextBinder : Function2<TextView, String, CharSequence?> {
        override fun invoke(view: TextView, t: String): CharSequence? {
            view.visibility = if (t.length > 0) View.VISIBLE else View.GONE

            return t.replaceExpressions(PrivacyLinkAppender)
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        l()?.addListener(this)

        updateSubtitle()

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingRegistration()
            l()?.popBackOrDismiss()
        }
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            val email = registerFlowFragment?.email
            val pin = pinEditText.text.toString()

            // Only a full PIN is sent to confirmCreate; a partly filled one leads to the
            // "invalid_pin" error message instead.
            if (pinEditText.isFull()) {
                SupercellId.sharedServices.registration.confirmCreate(email, pin).H(this, BindAccountAction, ReportFailureAction)
            } else {
                l()?.showErrorMessage("invalid_pin", null)
            }
        }

        okButton.setButtonEnabledAlpha(!pinEditText.isFull())

        pinEditText.onPinChangedListener = { pinView, _ ->
            okButton.setButtonEnabledAlpha(!pinView.isFull())
        }

        // LinkMovementMethod is what makes the URLSpan links from PrivacyLinkAppender react to
        // taps; without it they only render as styled text.
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.linksClickable = true

        privacyTextView.setTextKey("young_player_register_pin_privacy_text", PrivacyTextBinder)
    }

    private fun updateSubtitle() {
        // Does nothing unless the parent flow fragment has an email; the email is formatted,
        // coloured text_green and passed as the replacement for the "email address" placeholder.
        registerFlowFragment?.email?.let {email ->

            subtitleTextView?.setTextKeyWithReplacements(
                "young_player_register_pin_description_v2",
                "email address" to SpannableStringBuilder().also {
                    it.append(EmailValidator.formatEmail(email), ForegroundColorSpan(resources.getColor(R.color.text_green, null)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        pinEditText?.let {
            // Posting defers testClipboardForPin until the view's message queue runs it, after
            // onResume returns; the safe call skips it when no view exists.
            it.post(it::testClipboardForPin)
        }
    }

    override fun onAttach(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

        l()?.removeListener(this)
    }

    override fun onReset() {
        // Refreshes the subtitle in case the flow's email changed, then empties the PIN field.
        updateSubtitle()
        pinEditText?.setPin("")
    }
}
