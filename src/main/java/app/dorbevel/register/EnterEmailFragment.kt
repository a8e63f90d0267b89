/*
 * Collects and confirms a young player's email in the register flow, and once both checks pass it
 * posts a create request to the shared API client. Each edit to either field reruns
 * validateInputs, which refreshes email, emailValid, emailsMatch and the check icons that the OK
 * handler later reads. Clicks disable both buttons, and onAttach turns them back on; the fragment
 * registers itself as a dialog listener in onViewCreated and removes itself in onDestroyView. The
 * terms, privacy and trusted-adult texts come from localization keys and are hidden when their
 * text is empty.
 */
package app.dorbevel.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import account.linking.TrueResponseMapper as AlwaysTrue
import account.linking.ResponseHandler as ResponseCheck
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import interpolators.Interpolators
import io.sentry.android.ndk.H
import io.sentry.android.ndk.M
import io.sentry.android.ndk.l
import kotlinx.android.synthetic.main.fragment_young_player_register_enter_email_page.*
import app.asset.LinkFormatter
import app.asset.setText
import app.asset.setTextKey
import app.sound.SoundPlayer
import app.ui.util.EmailValidator
import app.ui.util.ViewExtensions

class EnterEmailFragment : DorbeVelBaseFragment(), DialogAttachListener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Holds the trimmed text of the email field as of the last validateInputs run; the OK handler
     * submits this value, not the live field text.
     */
    var email: String = ""
    var emailValid = false
    /**
     * True when the trimmed confirm text equals email. Two empty fields also count as matching, so
     * the OK handler's first check must catch emptiness.
     */
    var emailsMatch = false

    /**
     * Recomputes all three fields from the two edit texts, then syncs the icons and the OK button.
     * It returns nothing, so callers rely only on these side effects.
     */
    fun validateInputs() {
        val emailEditText = emailEditText
        email = emailEditText.text.toString().trim()
        emailValid = EmailValidator.isValidEmail(email)
        val imageView = validImageView
        // The icon animates only on the change from GONE to valid, so it pops in once instead of
        // restarting its scale animation on every keystroke while the email stays valid.
        if (imageView.visibility == View.GONE && emailValid) {
            imageView.scaleX = 0f
            imageView.scaleY = 0f
            imageView.animate().scaleX(1f).scaleY(1f).setDuration(300)
                .setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT).start()
        }
        imageView.visibility = if (emailValid) View.VISIBLE else View.GONE
        val confirmEditText = confirmEditText

        val confirm = confirmEditText.text.toString().trim()
        emailsMatch = confirm == email
        val confirmValidImageView = confirmValidImageView

        if (confirmValidImageView.visibility == View.GONE && emailValid && emailsMatch) {
            confirmValidImageView.scaleX = 0f
            confirmValidImageView.scaleY = 0f
            confirmValidImageView.animate().scaleX(1f).scaleY(1f).setDuration(300)
                .setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT).start()
        }
        confirmValidImageView.visibility = if (emailValid && emailsMatch) View.VISIBLE else View.GONE
        val okButton = okButton

        // The second argument is true whenever either check fails.
        ViewExtensions.setButtonEnabledAlpha(okButton, !emailValid || !emailsMatch)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_enter_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated, so a destroyed view no longer gets onAttach
        // calls that touch its buttons.
        l()?.removeListener(this)
    }

    override fun onTabSelected() {
        SupercellId.getSharedServices().analytics
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        l()?.addListener(this)
        setText(titleTextView, "young_player_register_email_heading_v2")
        val emailEditText = emailEditText
        // The field is prefilled and validated once before any watcher is attached. This setText
        // therefore triggers no watcher, and the icons still match the restored email.
        emailEditText.setText(registerFlowFragment?.email)
        validateInputs()

        emailEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateInputs()
            }

            override fun beforeTextChanged(s: CharSequence?, e1: Int, e2: Int, e3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, e1: Int, e2: Int, e3: Int) {
            }
        })

        emailEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // Scrolls the focused field above the keyboard inside the scroll view.
                    ViewExtensions.scrollToViewAboveKeyboard(registerEnterEmailScrollView, v!!)
                } else {
                    // Posting delays dismissKeyboard until the current focus-change callback has
                    // returned, by which time focus may have moved to another view.
                    v!!.post(object : Runnable {
                        override fun run() {
                            registerFlowFragment?.dismissKeyboard { view -> view is EditText }
                        }

                    })

                }
            }

        }
        val confirmEditText = confirmEditText
        // Behaves the same as the email field's listener, as a separate object for the confirm
        // field.
        val onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ViewExtensions.scrollToViewAboveKeyboard(registerEnterEmailScrollView, v!!)
                } else {
                    v!!.post(object : Runnable {
                        override fun run() {
                            registerFlowFragment?.dismissKeyboard { view -> view is EditText }
                        }

                    })

                }
            }
        }
        confirmEditText.onFocusChangeListener = onFocusChangeListener
        confirmEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateInputs()
            }

            override fun beforeTextChanged(s: CharSequence?, e1: Int, e2: Int, e3: Int) {
            }

            override fun onTextChanged(s: CharSequence?, e1: Int, e2: Int, e3: Int) {
            }

        })
        // Cancelling disables both buttons and drops the pending registration before leaving the
        // screen.
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                okButton.isEnabled = false
                cancelButton.isEnabled = false
                SupercellId.clearPendingRegistration()
                val activity = this@EnterEmailFragment.l()
                if (activity != null) {
                    activity.popBackOrDismiss()
                }
            }

        })
        val okButton = okButton
        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both buttons are disabled before the checks run, even on the error branches;
                // only onAttach turns them back on.
                okButton.isEnabled = false
                cancelButton.isEnabled = false
                // The checks run in a fixed order. An empty email reports missing data even though
                // it is also invalid, and a mismatch is reported before invalidity.
                when {
                    email.isEmpty() -> {
                        val activity = this@EnterEmailFragment.l()
                        if (activity != null) {
                            activity.showErrorMessage("missing_required_data", null)
                        }
                    }
                    !emailsMatch -> {
                        val activity = this@EnterEmailFragment.l()
                        if (activity != null) {
                            activity.showErrorMessage("email_addresses_do_not_match", null)
                        }
                    }
                    !emailValid -> {
                        val activity = this@EnterEmailFragment.l()
                        if (activity != null) {
                            activity.showErrorMessage("invalid_email_address", null)
                        }
                    }
                    else -> {
                        // Captures the current email, so the action built below keeps this value
                        // even if the field changes while the request runs.
                        val email = email
                        val authenticationClient = SupercellId.getSharedServices().apiClient
                        val current = SupercellId.getSharedServices().localization.storage.currentLanguage
                        // Falls back to "en" when no current language is stored.
                        val locale = current ?: "en"
                        // Form fields for the create request; marketing consent, young player and
                        // the captcha response are sent as fixed strings.
                        val signupMap = mapOf(
                            "lang" to locale,
                            "accept_marketing" to "false",
                            "g-recaptcha-response" to "null",
                            "email" to email,
                            "young_player" to "true"
                        )
                        // The post result goes through M with a ResponseCheck built on the same
                        // client, then through M with AlwaysTrue. H then receives this fragment, a
                        // RegisterWithEmailAction for the captured email, and RegisterErrorAction.
                        authenticationClient.post(
                            "create",
                            signupMap
                        ).M(
                            ResponseCheck(authenticationClient)
                        ).M(
                            AlwaysTrue
                        ).H(
                            this@EnterEmailFragment,
                            RegisterWithEmailAction(email),
                            RegisterErrorAction
                        )
                    }
                }
            }
        }
        )

        val termsTextView = termsTextView
        // LinkMovementMethod lets taps reach the links in the formatted text.
        termsTextView.movementMethod = LinkMovementMethod.getInstance()
        termsTextView.setLinksClickable(true)

        // The formatter hides the view when the value it receives is empty, so an empty localized
        // string leaves no blank row.
        setTextKey(
            termsTextView,
            "young_player_register_terms_text_v2",
            LinkFormatter(
                { view, lng -> view.visibility = if (lng.toString().isNotEmpty()) View.VISIBLE else View.GONE },
                "young_player_register_terms_url"
            )
        )

        val privacyTextView = privacyTextView
        privacyTextView.movementMethod = LinkMovementMethod.getInstance()
        privacyTextView.setLinksClickable(true)

        setTextKey(
            privacyTextView,
            "young_player_register_privacy_text_v2",
            LinkFormatter(
                { view, lng -> view.visibility = if (lng.toString().isNotEmpty()) View.VISIBLE else View.GONE },
                "young_player_register_privacy_url"
            )
        )

        val trustedAdultInfoTextView = trustedAdultInfoTextView
        // The lambda hides the view on empty text and returns the text unchanged.
        setTextKey(
            trustedAdultInfoTextView,
            "young_player_register_trusted_adult_info_v2",
            { view, lng ->
                view.visibility = if (lng.isNotEmpty()) View.VISIBLE else View.GONE
                lng
            }
        )
        trustedAdultInfoTextView.paint.isUnderlineText = true


        // Plays the button sound, then shows the trusted-adult info only when an activity is
        // available.
        trustedAdultInfoTextView.setOnClickListener {
            SupercellId.getSharedServices().soundPlayer.play(SoundPlayer.SoundEffect.BUTTON_01)
            val activity = l()
            if (activity != null) {
                MainActivity.showTrustedAdultInfo(activity)
            }
        }
    }
    /**
     * Turns both buttons back on whenever a dialog is passed to onAttach; the OK and cancel
     * handlers leave them disabled until then.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }

}
