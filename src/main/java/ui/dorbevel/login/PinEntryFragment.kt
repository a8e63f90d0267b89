/*
 * Takes the PIN entered for the email held by the parent login flow and validates it with the
 * account client. After a successful validation, the PIN, binding state and connected system are
 * written back to the parent flow. The parent then moves to its next page when the account is
 * bound or the configuration has a game account token. As on the email page, both buttons are
 * disabled on every press and are re-enabled only in onAttach, which is registered in
 * onViewCreated and removed in onDestroyView.
 */
package ui.dorbevel.login

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.util.EmailValidator
import app.ui.util.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_young_player_login_enter_pin_page.*
import app.asset.setTextKeyWithReplacements
import java.lang.ref.WeakReference

internal class PinEntryFragment : BaseLoginFragment(), DialogAttachListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_enter_pin_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        a_2.l(this)?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val main = a_2.l(this)
        main?.addListener(this)
        updateSubtitle()

        cancelButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            SupercellId.clearPendingLogin()
            a_2.l(this)?.popBackOrDismiss()
        }

        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            val email = getEmail()
            val pin = pinEditText.text.toString()
            // A PIN that does not fill the field reports invalid_pin without sending any request.
            if (!pinEditText.isFull()) {
                a_2.l(this)?.showErrorMessage("invalid_pin", null)
            } else {
                // The callbacks hold only a weak reference, so a fragment that is gone before the
                // response arrives is not kept alive, and its callbacks then do nothing.
                val weakThis = WeakReference(this@PinEntryFragment)
                val deferred = SupercellId.sharedServices.accountClient.loginValidate(email, pin, isDorbeVelEnabled)
                a_2.J(deferred) { response ->
                    weakThis.get()?.also {
                        it.loginFragment?.pin = pin
                        it.loginFragment?.bound = response.isBound
                        it.loginFragment?.connectedSystem = response.system
                        // Clears the pending login before the binding check, so it is cleared even
                        // when binding_not_found is shown.
                        SupercellId.clearPendingLogin()

                        // Either condition is enough, so an unbound account still moves on when
                        // the configuration has a game account token.
                        if (it.loginFragment?.bound == true
                                || SupercellId.sharedServices.config.hasGameAccountToken) {
                            it.loginFragment?.goToNextPage()
                        } else {
                            a_2.l(it)?.showErrorMessage("binding_not_found", null)
                        }
                    }
                }
                // Passes failures to showError on the result of a_2.l for the fragment, but only
                // while the fragment is still referenced.
                a_2.g(deferred) { e ->
                    weakThis.get()?.let { a_2.l(it) }?.showError(e, null)
                }
            }
        }
        // Sets the alpha from whether the field is full, both at start and on every PIN change.
        okButton.setButtonEnabledAlpha(!pinEditText.isFull())
        pinEditText.onPinChangedListener = { view, _ ->
            okButton.setButtonEnabledAlpha(!view.isFull())
        }
    }

    override fun onTabSelected() {
        // Only reads the analytics service.
        SupercellId.sharedServices.analytics
    }

    /**
     * Rebuilds the subtitle from the current email and empties the PIN field. The ?. calls skip
     * these steps when the view is gone.
     */
    override fun onReset() {
        updateSubtitle()

        pinEditText?.setPin("")
    }

    /**
     * Does nothing when there is no email. Otherwise it formats the email with
     * EmailValidator.formatEmail, colours it text_green, and puts it in place of the "email
     * address" placeholder.
     */
    private fun updateSubtitle() {
        getEmail()?.also { email ->
            subtitleTextView?.apply {
                setTextKeyWithReplacements("young_player_log_in_pin_description_v2",
                        arrayOf("email address" to SpannableStringBuilder().apply {
                            append(EmailValidator.formatEmail(email),
                                    ForegroundColorSpan(this@PinEntryFragment.resources.getColor(R.color.text_green, null)),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }), null)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        pinEditText?.apply {
            // Posting defers the clipboard check to a later pass of the main-thread message queue
            // instead of running it inside onStart.
            post {
                testClipboardForPin()
            }
        }
    }

    /**
     * Gives back both buttons that the OK and cancel handlers disabled, once the attach callback
     * fires.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        okButton.isEnabled = true
        cancelButton.isEnabled = true
    }
}
