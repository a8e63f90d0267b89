/*
 * A change-email page where the user types the new address. Each edit trims and validates the
 * text, shows or hides a check icon and updates the positive button's look. The positive button
 * starts PIN authentication for the address. On success it puts the returned state and the address
 * into the shared details, saves them as the pending email change and advances the flow. The
 * negative button clears the pending change and calls popBackOrDismiss. Views come from a lazily
 * built id cache that onTabDeselected empties; the click handlers disable both buttons, and
 * onAttach enables them again.
 */
package changeemail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import androidx.annotation.IdRes
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import interpolators.Interpolators
import app.ui.util.EmailValidator
import app.ui.util.scrollToViewAboveKeyboard
import app.ui.util.setButtonEnabledAlpha
import io.sentry.android.ndk.a_2

class FutureEmailFragment : ChangeEmailBaseFragment(), DialogAttachListener {

    private val pageType = 1
    private var emailValid = false
    private var email = ""

    /**
     * Maps view ids to looked-up views for the current layout; it is created on the first lookup
     * and emptied by onTabDeselected.
     */
    private var viewCache : HashMap<Int, View?>? = null

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun getTitleResId(): Int? {
        return pageType
    }

    /**
     * If the fragment has no view, the inner return exits with null and stores nothing. Because
     * getOrPut recomputes entries whose cached value is null, an id that is missing from the
     * layout is searched again on every call.
     */
    private fun findViewCached(@IdRes id: Int) : View? {
        val viewCache = viewCache ?: hashMapOf<Int, View?>().also { viewCache = it }
        return viewCache.getOrPut(id) {
            val view = view ?: return null
            view.findViewById(id)
        }
    }

    private fun updateValidation() {
        // Skips the whole update when there is no view yet or the field is not in the layout.
        if (findViewCached(R.id.emailEditText) == null) { return }
        val emailInput = findViewCached(R.id.emailEditText) as EditText
        email = emailInput.text.toString().trim()

        emailValid = EmailValidator.isValidEmail(email)

        // The pop-in plays only when the icon goes from hidden to valid, scaling it from 0 to 1
        // over 300 ms, so typing while the text is already valid does not replay it.
        if ((findViewCached(R.id.validImageView) as ImageView).visibility == View.GONE && emailValid) {
            (findViewCached(R.id.validImageView) as ImageView).scaleX = 0f
            (findViewCached(R.id.validImageView) as ImageView).scaleY = 0f
            (findViewCached(R.id.validImageView) as ImageView).animate()
                .scaleX(1f).scaleY(1f)
                .setDuration(300)
                .setInterpolator(Interpolators.ANTICIPATE_OVERSHOOT)
                .start()
        }
        (findViewCached(R.id.validImageView) as ImageView).visibility = if (emailValid) View.VISIBLE else View.GONE
        
        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setButtonEnabledAlpha(
            !emailValid
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_enter_future_email_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated before the view cache is cleared.
        a_2.l(this)?.removeListener(this)
        onTabDeselected()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.addListener(this)

        val emailInput = findViewCached(R.id.emailEditText) as EditText

        val details = changeEmailDetails
        // Prefills any address already held in the shared details. The watcher is added after
        // this, so setText does not trigger it, and updateValidation is called by hand to set the
        // icon and button for the prefilled text.
        emailInput.setText(details?.futureEmail)
        updateValidation()

        emailInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { updateValidation() }
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // On focus, the scroll view moves the field above the keyboard. On losing focus, the
        // dismissal is posted so it runs after the current focus change finishes, and its
        // predicate matches only EditText views.
        emailInput.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, focused: Boolean) {
                if (focused) {
                    (findViewCached(R.id.scroll_view) as ScrollView).scrollToViewAboveKeyboard(view)
                } else {
                    view.post(object : Runnable {
                        override fun run() {
                            changeEmailFragment?.dismissKeyboard { it is EditText }
                        }
                    })
                }
            }
        }

        (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).setOnClickListener(object : View.OnClickListener {
            // Both buttons are disabled so a second tap cannot act again until onAttach enables
            // them.
            override fun onClick(view: View) {
                (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
                (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false
                // Drops the saved pending change before popBackOrDismiss is requested.
                SupercellId.clearPendingEmailChange()
                a_2.l(this@FutureEmailFragment)?.popBackOrDismiss()
            }
        })

        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
                (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false

                // Empty input is checked first, so "" gets missing_required_data rather than
                // invalid_email_address.
                if (email.isEmpty()) {
                    a_2.l(this@FutureEmailFragment)?.showErrorMessage("missing_required_data", null)
                } else if (!emailValid) {
                    a_2.l(this@FutureEmailFragment)?.showErrorMessage("invalid_email_address", null)
                } else {
                    // Captures the address at tap time, so the success callback stores this value
                    // even if the field changes while the request runs.
                    val email = email
                    // The success callback receives the fragment and the authentication state
                    // string, and the error callback receives the fragment and the exception. Both
                    // act through that fragment argument.
                    a_2.H(
                        SupercellId.sharedServices.authApi.pinAuth.startPinAuthentication(email, "account/identifier.link"),
                        this@FutureEmailFragment,
                        { fragment: FutureEmailFragment, state: String ->
                            fragment.changeEmailDetails?.copy(futureEmail = email, futureEmailState = state)?.let {
                                SupercellId.setPendingEmailChange(it)
                                fragment.changeEmailFragment?.changeEmailDetails = it
                            }
                            // Runs even when the shared details were null and nothing was stored.
                            fragment.changeEmailFragment?.goToNextPage()
                        },
                        { fragment: FutureEmailFragment, error: Exception ->
                            a_2.l(fragment)?.showError(error, null)
                        },
                        null)
                }
            }
        })
    }

    /**
     * Re-enables both buttons that the click handlers disable.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = true
        (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = true
    }

    /**
     * Drops the cached views so a later layout does not reuse views from a destroyed one.
     */
    override fun onTabDeselected() { viewCache?.clear() }
}
