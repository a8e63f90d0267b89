/*
 * Drives the email step of the login flow. updateEmailValidation runs at setup and after every
 * text change; it stores the trimmed email and its validity, shows the valid icon and restyles the
 * OK button. OK and Cancel each disable both buttons when pressed, and in this file only onAttach
 * turns them back on. OK rejects an empty address first and then an invalid one. Otherwise it
 * sends a "login" request whose result goes through a_2.M twice and then to a_2.H with the save
 * and error actions.
 */
package app.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.g_2
import account.linking.ApiException
import account.linking.LoginResponseHandler
import account.linking.LoginResultMapper
import analytics.Analytics
import app.ui.util.EmailValidator
import app.ui.util.ViewExtensions
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.CompletableDeferred

class EmailEntryFragment : BaseLoginFragment(), DialogAttachListener {

    private var emailValid = false
    private var email = ""

    /**
     * Ticks the remember box 500 ms later when remember is on in the login details but the box is
     * unchecked. The delayed block looks the box up again through view? because the view may be
     * destroyed by then, and it skips the write if the box was ticked in the meantime.
     */
    override fun onTabSelected() {
        val analytics = SupercellId.getSharedServices().analytics
        if (isRememberEnabled && !requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked) {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).postDelayed({
                view?.findViewById<Checkbox>(R.id.rememberCheckBox)?.let {
                    if (!it.isChecked) {
                        it.isChecked = true
                    }
                }
            }, 500)
        }
    }

    /**
     * Does nothing when the view or the email field is absent.
     */
    private fun updateEmailValidation() {
        if (view?.findViewById<EditText>(R.id.emailEditText) == null) {
            return
        }
        email = requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailValid = EmailValidator.isValidEmail(email)

        // The pop-in plays only when the icon goes from hidden to valid: it is shrunk to zero and
        // scaled back to 1 over 300 ms. Typing more characters into an address that is already
        // valid does not replay it.
        if (requireView().findViewById<ImageView>(R.id.validImageView).visibility == View.GONE && emailValid) {
            requireView().findViewById<ImageView>(R.id.validImageView).scaleX = 0f
            requireView().findViewById<ImageView>(R.id.validImageView).scaleY = 0f

            requireView().findViewById<ImageView>(R.id.validImageView).animate().scaleX(1f).scaleY(1f)
                .setDuration(300)
                .setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT)
                .start()
        }

        requireView().findViewById<ImageView>(R.id.validImageView).visibility =
            if (emailValid) View.VISIBLE else View.GONE

        ViewExtensions.setButtonEnabledAlpha(requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton), !emailValid)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_login_enter_email_page, parent, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the addListener call in onViewCreated. onAttach calls requireView, which throws
        // once the view is destroyed.
        a_2.l(this)?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        // Prefills from the parent's login details before the TextWatcher is attached, so this
        // setText triggers no validation; the explicit call below covers that.
        requireView().findViewById<EditText>(R.id.emailEditText).setText(loginEmail)

        updateEmailValidation()

        requireView().findViewById<EditText>(R.id.emailEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateEmailValidation()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Gaining focus scrolls the field above the keyboard. Losing focus posts the
        // dismissKeyboard call so that it runs after this focus callback has returned.
        requireView().findViewById<EditText>(R.id.emailEditText).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                ViewExtensions.scrollToViewAboveKeyboard(requireView().findViewById<ScrollView>(R.id.loginEnterEmailScrollView), v)
            } else {
                v.post {
                    loginFragment?.dismissKeyboard { it is EditText }
                }
            }
        }

        // Makes the whole row, not just the box, toggle the checkbox.
        requireView().findViewById<LinearLayout>(R.id.rememberCheckBoxRow).setOnClickListener {
            requireView().findViewById<Checkbox>(R.id.rememberCheckBox).toggle()
        }

        requireView().findViewById<ImageButton>(R.id.rememberInfoButton).setOnClickListener { v ->
            Analytics.action(SupercellId.getSharedServices().analytics, "Log In Progress Step 1", "click")

            a_2.l(this)?.let { g_2.l(it, v) }
        }

        // Both buttons are disabled first, so a second tap cannot start another cancel or login.
        // The pending login is cleared before the page is popped or dismissed.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            SupercellId.clearPendingLogin()

            a_2.l(this)?.popBackOrDismiss()
        }

        // An empty field reports missing_required_data before validity is checked, so a cleared
        // field never shows invalid_email_address. In both error branches the buttons stay
        // disabled until onAttach.
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            if (email.isEmpty()) {
                a_2.l(this)?.showErrorMessage("missing_required_data", null)
            } else if (!emailValid) {
                a_2.l(this)?.showErrorMessage("invalid_email_address", null)
            } else {
                // Snapshots the field so the request and SaveLoginDetailsAction get the same
                // value, even if the text changes before the result arrives.
                val email = email
                val remember = requireView().findViewById<Checkbox>(R.id.rememberCheckBox).isChecked
                val accountClient = SupercellId.getSharedServices().accountClient
                val forcedLogin = isLoginBusy

                val task = if (email != null) {
                    a_2.M(
                        a_2.M(
                            accountClient.request(
                                "login",
                                if (forcedLogin) "" else null,
                                mapOf(
                                    "lang" to (SupercellId.getSharedServices().settings.locale.language ?: "en"),
                                    "email" to email,
                                    "remember" to when(remember) {
                                        true -> "true"
                                        else -> "false"
                                    },
                                    "game" to SupercellId.getSharedServices().config.game,
                                    "env" to SupercellId.getSharedServices().config.environment
                                )
                            ),
                            LoginResponseHandler(accountClient)
                        ),
                        LoginResultMapper
                    )
                } else {
                    // Without an email the request fails right away with a generic error
                    CompletableDeferred<Boolean>().apply { completeExceptionally(ApiException("generic")) }
                }

                // The success action receives the same email and remember values that were sent in
                // the request.
                a_2.H(task, this, SaveLoginDetailsAction(email, remember), ShowFlowErrorAction)
            }
        }
    }

    /**
     * Re-enables both buttons, which every OK or Cancel press leaves disabled.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = true
    }
}
