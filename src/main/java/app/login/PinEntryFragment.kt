/*
 * Drives the PIN step of the login flow. The OK button's alpha tracks whether the PinEntryView is
 * full, both at setup and on every change. Pressing OK with a full PIN calls loginValidate with
 * the parent's email. On success the pin, bound state and connected system are written into the
 * parent before it moves on. OK and Cancel disable both buttons, onAttach re-enables them, and
 * onReset redraws the subtitle and empties the PIN.
 */
package app.login

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.asset.setTextKeyWithReplacements
import app.ui.util.EmailValidator
import app.ui.util.ViewExtensions
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.a_2

class PinEntryFragment : BaseLoginFragment(), DialogAttachListener {

    override fun onTabSelected() {
        val analytics = SupercellId.getSharedServices().analytics
    }

    override fun onReset() {
        updateSubtitle()
        view?.findViewById<PinEntryView>(R.id.pinEditText)?.setPin("")
    }

    /**
     * Returns without changes when there is no email or no view. Otherwise it fills the email
     * address placeholder of log_in_pin_description with the formatted email in text_green. The
     * exclusive flags keep text inserted at the span's edges uncolored.
     */
    private fun updateSubtitle() {
        val email = loginEmail ?: return
        val subtitleTextView = view?.findViewById<TextView>(R.id.subtitleTextView) ?: return
        setTextKeyWithReplacements(subtitleTextView, "log_in_pin_description",
            arrayOf("email address" to SpannableStringBuilder().also {
                it.append(
                    EmailValidator.formatEmail(email),
                    ForegroundColorSpan(resources.getColor(R.color.text_green, null)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }),
            null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_enter_pin_page, parent, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        a_2.l(this)?.removeListener(this)
    }

    /**
     * Posting defers testClipboardForPin until after onStart has returned; nothing is posted when
     * there is no view.
     */
    override fun onStart() {
        super.onStart()
        view?.findViewById<PinEntryView?>(R.id.pinEditText)?.apply {
            post(this::testClipboardForPin)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        updateSubtitle()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()

            a_2.l(this)?.popBackOrDismiss()
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            // The email may be null and is passed on unchanged. The PIN is read before the
            // fullness check, but only a full PIN is sent. A partial PIN shows invalid_pin and
            // leaves both buttons disabled.
            val email = loginEmail
            val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText).text.toString()

            if (!requireView().findViewById<PinEntryView>(R.id.pinEditText).isFull()) {
                a_2.l(this)?.showErrorMessage("invalid_pin", null)
            } else {
                a_2.H(
                    SupercellId.getSharedServices().accountClient.loginValidate(
                        email,
                        pin,
                        isLoginBusy
                    ),
                    this,
                    { receiver, response ->
                        receiver.loginFragment?.pin = pin
                        // The parent's fields are set before goToNextPage, so the next page sees
                        // the validated values. The lambda works through its receiver argument
                        // rather than capturing the fragment.
                        receiver.loginFragment?.bound = response.isBound
                        receiver.loginFragment?.connectedSystem = response.system
                        SupercellId.clearPendingLogin()
                        receiver.loginFragment?.goToNextPage()
                    },
                    LoginErrorCallback
                )
            }
        }

        // Sets the initial alpha; the listener below keeps it in step with every PIN change.
        ViewExtensions.setButtonEnabledAlpha(
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton),
            !requireView().findViewById<PinEntryView>(R.id.pinEditText).isFull()
        )

        requireView().findViewById<PinEntryView>(R.id.pinEditText).apply {
            onPinChangedListener = { pinEntryView, _ ->
                ViewExtensions.setButtonEnabledAlpha(
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton),
                    !pinEntryView.isFull()
                )
            }
        }
    }

    override fun onAttach(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
