/*
 * Collects and confirms an email for registration, shows animated check marks as each field
 * becomes acceptable, and submits an account "create" request when OK is tapped. Edits in both
 * text fields go through updateValidation, which caches the trimmed email and the valid and match
 * flags in fields that the OK handler reads later. OK and Cancel disable both buttons when tapped.
 * onAttach enables them again; it is a dialog listener callback registered in onViewCreated and
 * removed in onDestroyView. The terms and privacy links are filled in by localization listeners
 * that reach the view only through a weak reference.
 */
package app.register.email

import account.linking.ApiException
import account.linking.TrueResponseMapper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.Checkbox
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import java.lang.ref.WeakReference
import app.asset.setClickableText
import app.ui.util.EmailValidator
import app.ui.util.scrollToViewAboveKeyboard
import app.ui.util.setButtonEnabledAlpha
import kotlinx.coroutines.CompletableDeferred

class RegisterEnterEmailFragment : RegisterFragmentBase(), DialogAttachListener {

    /**
     * Trimmed text of the email field as of the last updateValidation; OK submits this value, not
     * the live field.
     */
    private var email = ""
    /**
     * True when the trimmed confirmation equals the trimmed email, so two empty fields also count
     * as matching.
     */
    private var emailsMatch = false
    private var emailValid = false
    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    /**
     * Recomputes all three cached fields from the two text boxes and syncs both check marks. It
     * runs after every edit in either field and once during view setup.
     */
    private fun updateValidation() {
        email = this.requireView().findViewById<EditText>(R.id.emailEditText).text.toString().trim()
        emailValid = EmailValidator.isValidEmail(email)

        val validImageView = requireView().findViewById<ImageView>(R.id.validImageView)
        // The animation plays only on the change from hidden to shown, so it does not replay on
        // every keystroke while the address stays valid. The scale grows from 0 to 1 over 300 ms.
        if (validImageView.visibility == View.GONE && emailValid) {
            validImageView.scaleX = 0f
            validImageView.scaleY = 0f
            validImageView.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(
                Interpolators.ANTICIPATE_OVERSHOOT).start()
        }
        validImageView.visibility = if (emailValid) View.VISIBLE else View.GONE

        val confirmText = this.requireView().findViewById<EditText>(R.id.confirmEditText).text.toString()
        emailsMatch = confirmText.trim() == email

        val confirmValidImageView = requireView().findViewById<ImageView>(R.id.confirmValidImageView)
        // This mark needs both flags, so a matching but invalid pair such as "abc"/"abc" shows no
        // mark.
        if (confirmValidImageView.visibility == View.GONE && emailValid && emailsMatch) {
            confirmValidImageView.scaleX = 0f
            confirmValidImageView.scaleY = 0f
            confirmValidImageView.animate().scaleX(1f).scaleY(1f).setDuration(300).setInterpolator(
                Interpolators.ANTICIPATE_OVERSHOOT).start()
        }
        confirmValidImageView.visibility = if (emailValid && emailsMatch) View.VISIBLE else View.GONE

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setButtonEnabledAlpha(
            !(emailValid && emailsMatch))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_enter_email_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers for attach callbacks so onAttach can re-enable the buttons; nothing is
        // registered when a_2.l returns null.
        a_2.l(this)?.addListener(this)

        with(this.requireView().findViewById<EditText>(R.id.emailEditText)) {
            // Prefills the field and validates explicitly before the watcher is attached, so the
            // initial text gets exactly one validation pass.
            setText(this@RegisterEnterEmailFragment.registerFlow?.email)
            updateValidation()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateValidation()
                }
            })
            // On focus, scrolls the field above the keyboard. On focus loss, the keyboard
            // dismissal is posted so that it runs after the current focus change has been handled.
            setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView).scrollToViewAboveKeyboard(
                            view)
                    } else {
                        view.post(object : Runnable {
                            override fun run() {
                                (this@RegisterEnterEmailFragment.registerFlow)?.dismissKeyboard { view -> view is EditText }
                            }
                        })
                    }
                }
            })
        }

        // The confirmation field is not prefilled, so a prefilled address must be retyped before
        // the match flag can become true.
        with(this.requireView().findViewById<EditText>(R.id.confirmEditText)) {
            setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View, hasFocus: Boolean) {
                    if (hasFocus) {
                        requireView().findViewById<ScrollView>(R.id.registerEnterEmailScrollView).scrollToViewAboveKeyboard(
                            view)
                    } else {
                        view.post(object : Runnable {
                            override fun run() {
                                (this@RegisterEnterEmailFragment.registerFlow)?.dismissKeyboard { view -> view is EditText }
                            }
                        })
                    }
                }
            })
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateValidation()
                }
            })
        }

        // Restores the marketing choice from the flow, and leaves it unchecked when there is no
        // flow.
        requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked = this.registerFlow?.acceptMarketing ?: false
        // A tap anywhere on the row toggles the checkbox, not only a tap on the box itself.
        requireView().findViewById<LinearLayout>(R.id.acceptMarketingCheckBoxRow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).toggle()
            }
        })

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                with(this@RegisterEnterEmailFragment) {
                    // Both buttons are disabled first, so a second tap cannot start another cancel
                    // or a submit while this one is being handled.
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    SupercellId.clearPendingRegistration()
                    a_2.l(this@RegisterEnterEmailFragment)?.popBackOrDismiss()
                }
            }
        })

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                with(this@RegisterEnterEmailFragment) {
                    // The buttons are disabled before the checks, so on each early return below
                    // they stay disabled until onAttach enables them.
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
                    requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

                    // Uses the cached, trimmed value from updateValidation rather than reading the
                    // field again.
                    val email = this@RegisterEnterEmailFragment.email
                    if (email.isEmpty()) {
                        a_2.l(this@RegisterEnterEmailFragment)?.showErrorMessage("missing_required_data", null)
                        return
                    }
                    if (!emailsMatch) {
                        a_2.l(this@RegisterEnterEmailFragment)?.showErrorMessage("email_addresses_do_not_match", null)
                        return
                    }
                    if (!emailValid) {
                        a_2.l(this@RegisterEnterEmailFragment)?.showErrorMessage("invalid_email_address", null)
                        return
                    }

                    // Read from the checkbox at tap time. It is sent with the request and also
                    // stored in PendingEmailRegistration.
                    val acceptMarketing = requireView().findViewById<Checkbox>(R.id.acceptMarketingCheckBox).isChecked
                    val accountClient = SupercellId.sharedServices.accountClient
                    val request = if (email != null) {
                        // Falls back to "en" when no current language is set.
                        val lang = SupercellId.sharedServices.localization.storage.currentLanguage ?: "en"
                        // Builds the create call from the language, the marketing flag as the
                        // string "true" or "false", a literal "null" for g-recaptcha-response, and
                        // the email. The call is wrapped in nested a_2.M calls, the inner one
                        // taking accountClient::handleResponse and the outer one
                        // TrueResponseMapper.
                        a_2.M(
                            a_2.M(
                                accountClient.request("create", mapOf(
                                    "lang" to lang,
                                    "accept_marketing" to (if (acceptMarketing) "true" else "false"),
                                    "g-recaptcha-response" to "null",
                                    "email" to email)),
                                accountClient::handleResponse),
                            TrueResponseMapper)
                    } else {
                        val deferred = CompletableDeferred<Boolean>()
                        deferred.completeExceptionally(ApiException("generic"))
                        deferred
                    }
                    // Hands the request to a_2.H with this fragment, a PendingEmailRegistration
                    // holding the submitted email and marketing choice, and ErrorDisplayer.
                    a_2.H(request, this@RegisterEnterEmailFragment,
                        PendingEmailRegistration(email, acceptMarketing), ErrorDisplayer, null)
                }
            }
        })

        // LinkMovementMethod makes URLSpans in this text respond to taps; the spans are added
        // later by the localization listeners.
        with(requireView().findViewById<TextView>(R.id.termsTextView)) {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }
        with(requireView().findViewById<TextView>(R.id.privacyTextView)) {
            movementMethod = LinkMovementMethod.getInstance()
            linksClickable = true
        }

        // These localization listeners are not removed in this class, so they reach the fragment
        // only through a weak reference. Once the fragment or its view is gone, an update is
        // skipped.
        val weakFragment = WeakReference(this)
        SupercellId.sharedServices.localization.addListener("register_terms_url",
            { termsUrl ->
                val termsView = weakFragment.get()?.view?.findViewById<TextView>(R.id.termsTextView)
                if (termsView != null) {
                    // Passes the terms text key and a URLSpan for the received address to
                    // setClickableText.
                    setClickableText(termsView, "register_terms_text", URLSpan(termsUrl))
                }
            }
        )
        SupercellId.sharedServices.localization.addListener("register_privacy_url",
            { privacyUrl ->
                val privacyView = weakFragment.get()?.view?.findViewById<TextView>(R.id.privacyTextView)
                if (privacyView != null) {
                    setClickableText(privacyView, "register_privacy_text", URLSpan(privacyUrl))
                }
            }
        )
    }

    /**
     * Undoes the button disabling done by the OK and Cancel handlers.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        with(this.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)) {
            isEnabled = true
        }
        with(this.requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)) {
            isEnabled = true
        }
    }

    /**
     * Unregisters the attach listener so that onAttach, which calls requireView, is not invoked
     * after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        a_2.l(this)?.removeListener(this)
    }

}
