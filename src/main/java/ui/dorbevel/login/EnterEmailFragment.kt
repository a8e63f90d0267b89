/*
 * Collects an email address for the young-player login, checks it on every edit, and on OK sends a
 * login request with that address, the remember choice and configuration values. The text watcher
 * calls updateEmailValidity, which keeps the email and emailValid fields in step with the field
 * and shows or hides the check mark. The OK handler reads only those two fields, so they must be
 * current before it runs. Both buttons are disabled on each press and are re-enabled only in
 * onAttach, the DialogAttachListener callback this fragment registers for in onViewCreated.
 */
package ui.dorbevel.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import account.linking.LoginResponseHandler
import account.linking.LoginResultMapper
import androidx.appcompat.widget.g_2
import app.ui.util.EmailValidator
import app.ui.util.scrollToViewAboveKeyboard
import app.ui.util.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_young_player_login_enter_email_page.*

class EnterEmailFragment : BaseLoginFragment(), DialogAttachListener {
    // Set only by updateEmailValidity. The OK handler reads it to choose between the
    // invalid-address error and sending the request.
    private var emailValid = false
    private var email = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_enter_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from the same object it registered with in onViewCreated, so onAttach does
        // not reach the buttons of a destroyed view.
        a_2.l(this)?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val main = a_2.l(this)
        main?.addListener(this)

        // Prefills the field from the login details held by the parent flow.
        emailEditText.setText(getEmail())

        // Runs once before the watcher is attached, so a prefilled address sets emailValid and the
        // check mark without waiting for an edit.
        updateEmailValidity()

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                updateEmailValidity()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
        // Gaining focus scrolls the field above the keyboard. Losing focus posts the dismissal so
        // it runs after the focus change has finished, and it passes a predicate that accepts only
        // EditText views.
        emailEditText.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val scrollView: ScrollView = loginEnterEmailScrollView
                scrollView.scrollToViewAboveKeyboard(view)
            } else {
                view.post {
                    loginFragment?.dismissKeyboard {
                        it is EditText
                    }
                }
            }
        }

        // The whole row toggles the checkbox, so taps beside the box count as well.
        rememberCheckBoxRow.setOnClickListener {
            rememberCheckBox.toggle()
        }

        val rememberMeInfoButton: ImageButton = rememberInfoButton
        // Logs a click analytics event and, when a_2.l(this) is non-null, passes it with the
        // tapped view to g_2.l.
        rememberMeInfoButton.setOnClickListener {
            SupercellId.sharedServices.analytics.trackEvent("Young Player Log In Progress Step 1", "click")
            val main = a_2.l(this)
            if (main != null) {
                g_2.l(main, it)
            }
        }

        // Disables both buttons before it clears the pending login and leaves, so a second tap
        // cannot repeat the exit.
        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingLogin()
            a_2.l(this)?.popBackOrDismiss()
        }

        // Both buttons stay disabled after every branch, including the two error branches. They
        // come back only through onAttach.
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            // Checked before validity, so an empty field reports missing data rather than an
            // invalid address.
            if (email.isEmpty()) {
                val activity = a_2.l(this)
                if (activity != null) {
                    activity.showErrorMessage("missing_required_data", null)
                }
            } else if (!emailValid) {
                val activity = a_2.l(this)
                if (activity != null) {
                    activity.showErrorMessage("invalid_email_address", null)
                }
            } else {
                val email = email
                val checkbox: Checkbox = rememberCheckBox
                val remember = checkbox.isChecked
                val accountClient = SupercellId.sharedServices.accountClient
                val forcedLogin = isDorbeVelEnabled
                // The language falls back to "en" when none is stored, remember is sent as the
                // string "true" or "false", and young_player is always "true".
                val params = mapOf(
                        "lang" to (SupercellId.sharedServices.localization.storage.currentLanguage ?: "en"),
                        "email" to email,
                        "remember" to (if (remember) "true" else "false"),
                        "game" to SupercellId.sharedServices.config.game,
                        "env" to SupercellId.sharedServices.config.environment,
                        "young_player" to "true")
                // Chains the login request through LoginResponseHandler and then
                // LoginResultMapper. It hands the result to a_2.H with this fragment, a
                // RememberLoginAction that carries the trimmed email and the remember choice, and
                // LoginFlowErrorReporter. The second request argument depends on the parent's
                // forced-login flag.
                a_2.H(a_2.M(a_2.M(accountClient.request("login", if (forcedLogin) "" else null, params),
                        LoginResponseHandler(accountClient)), LoginResultMapper),
                        this, RememberLoginAction(email, remember), LoginFlowErrorReporter, null)
            }
        }
    }

    override fun onTabSelected() {
        // Only reads the analytics service.
        SupercellId.sharedServices.analytics
        // When the parent's login details ask to remember, ticks the box 500 ms after the tab is
        // shown. The delayed block reads the box again and skips the change if it is already
        // checked.
        if (isRememberEnabled) {
            val checkbox: Checkbox = rememberCheckBox
            if (!checkbox.isChecked) {
                checkbox.postDelayed({
                    val cb: Checkbox? = rememberCheckBox
                    if (cb != null && !cb.isChecked) {
                        cb.isChecked = true
                    }
                }, 500)
            }
        }
    }

    // Called on every text change and once at view creation. Recomputes email and emailValid from
    // the field, then updates the check mark and the OK button alpha to match.
    private fun updateEmailValidity() {
        val newEmail = emailEditText.text.toString()
        email = newEmail.trim()
        emailValid = EmailValidator.isValidEmail(email)

        // Pops the check mark in from scale 0 to 1 over 300 ms only when it goes from hidden to
        // valid. While the address stays valid, further edits leave the mark visible without
        // replaying the animation.
        if (validImageView.visibility == View.GONE && emailValid) {
            // valid now and the image is not visible

            // prepare for animation
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f

            validImageView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT)
                    .start()
        }
        // An invalid address sets the mark to GONE, which lets the animation play again for the
        // next valid address.
        validImageView.visibility = if (emailValid) View.VISIBLE else View.GONE

        val button: WidthAdjustingMultilineButton = okButton
        button.setButtonEnabledAlpha(!emailValid)
    }

    // Undoes the disabling done by the OK and cancel handlers.
    override fun onAttach(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
