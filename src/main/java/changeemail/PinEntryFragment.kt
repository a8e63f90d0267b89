/*
 * A change-email page where the user enters the PIN sent for the new address. The subtitle shows
 * that address from the shared details, and the positive button's look follows whether the PIN is
 * full. The positive button completes PIN authentication with the state kept in the shared
 * details. On success it adds the returned token to the details, saves them as the pending email
 * change and advances the flow. An expired-change error clears the pending change and calls
 * popBackOrDismiss, as the negative button does. Views come from a lazily filled id cache that
 * onTabDeselected empties; the click handlers disable both buttons, and onAttach enables them
 * again.
 */
package changeemail

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import app.asset.setTextKey
import app.asset.setTextKeyWithReplacements
import app.ui.util.EmailValidator
import app.ui.util.setButtonEnabledAlpha
import account.linking.ApiException
import io.sentry.android.ndk.a_2

class PinEntryFragment : ChangeEmailBaseFragment(), DialogAttachListener {

    private val pageType = 1

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun getTitleResId(): Int? {
        return pageType
    }

    /**
     * Refreshes the subtitle for the current address and clears any typed PIN; the nullable cast
     * skips the clearing when the PIN view is not found.
     */
    override fun onReset() {
        updateSubtitle()
        (findViewCached(R.id.pinEditText) as PinEntryView?)?.setPin("")
    }

    /**
     * Maps view ids to looked-up views for the current layout; onTabDeselected empties it.
     */
    private var viewCache : HashMap<Int, View?>? = null

    /**
     * Returns null without caching when the fragment has no view; null entries are searched again
     * on the next call.
     */
    private fun findViewCached(@IdRes id: Int) : View? {
        val viewCache = viewCache ?: hashMapOf<Int, View?>().also { viewCache = it }
        return viewCache.getOrPut(id) {
            val view = view ?: return null
            view.findViewById(id)
        }
    }

    private fun updateSubtitle() {
        // Leaves the subtitle unchanged when no new address is stored or the subtitle view is
        // missing.
        val futureEmail = changeEmailDetails?.futureEmail ?: return
        val textView = (findViewCached(R.id.subtitleTextView) as TextView?) ?: return

        // The pair maps the "email address" replacement key to the formatted address coloured
        // black. SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at
        // either edge of the address.
        textView.setTextKeyWithReplacements(
            "account_settings_change_email_verify_future_email_subtitle",
            arrayOf<Pair<String, CharSequence>>(
                "email address" to SpannableStringBuilder().append(
                    EmailValidator.formatEmail(futureEmail),
                    ForegroundColorSpan(resources.getColor(R.color.black, null)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            ),
            null
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_email_enter_pin_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated before the view cache is cleared.
        a_2.l(this)?.removeListener(this)
        onTabDeselected()
    }

    override fun onResume() {
        super.onResume()
        (findViewCached(R.id.pinEditText) as PinEntryView?)?.run {
            // The clipboard check is posted, so it runs after onResume returns rather than during
            // it.
            post { testClipboardForPin() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        a_2.l(this)?.addListener(this)
        // Fills the subtitle as soon as the view exists; onReset refreshes it later.
        updateSubtitle()
        
        (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).setTextKey("account_settings_change_email_verify_future_email_button_negative", null)
        (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
                (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false
                // Drops the saved pending change before popBackOrDismiss is requested.
                SupercellId.clearPendingEmailChange()
                a_2.l(this@PinEntryFragment)?.popBackOrDismiss()
            }
        })

        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setTextKey("account_settings_change_email_verify_future_email_button_positive", null)
        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).isEnabled = false
                (findViewCached(R.id.negative_button) as WidthAdjustingMultilineButton).isEnabled = false

                // The checks run in order: a missing state gives "generic", then a PIN that is not
                // full gives "invalid_pin". A request is sent only when a state exists and the PIN
                // is full.
                val emailAuthenticationState = changeEmailDetails?.futureEmailState
                val pin = (findViewCached(R.id.pinEditText) as PinEntryView).text.toString()
                if (emailAuthenticationState == null) {
                    a_2.l(this@PinEntryFragment)?.showErrorMessage("generic", null)
                } else if (!(findViewCached(R.id.pinEditText) as PinEntryView).isFull()) {
                    a_2.l(this@PinEntryFragment)?.showErrorMessage("invalid_pin", null)
                } else {
                    // The success callback receives the fragment and the token string, and the
                    // error callback receives the fragment and the exception.
                    a_2.H(
                        SupercellId.sharedServices.authApi.pinAuth.completePinAuthentication(emailAuthenticationState, pin, "account/identifier.link"),
                        this@PinEntryFragment,
                        { fragment: PinEntryFragment, token: String ->
                            fragment.changeEmailDetails?.copy(futureEmailAuthenticationToken = token)?.let {
                                SupercellId.setPendingEmailChange(it)
                                fragment.changeEmailFragment?.changeEmailDetails = it
                            }
                            // Runs even when the shared details were null and no token was stored.
                            fragment.changeEmailFragment?.goToNextPage()
                        },
                        { fragment: PinEntryFragment, error: Exception ->
                            a_2.l(fragment)?.showError(error, null)
                            // Only an ApiException whose error is "change_email_expired" also
                            // clears the pending change and calls popBackOrDismiss; any other
                            // error is only shown.
                            if (error is ApiException && error.error == "change_email_expired") {
                                SupercellId.clearPendingEmailChange()
                                a_2.l(fragment)?.popBackOrDismiss()
                            }
                        },
                        null)
                }
            }
        })
        (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setButtonEnabledAlpha(
            !(findViewCached(R.id.pinEditText) as PinEntryView).isFull()
        )

        (findViewCached(R.id.pinEditText) as PinEntryView).onPinChangedListener = { pinEditText: PinEntryView, _: CharSequence? ->
            (findViewCached(R.id.positive_button) as WidthAdjustingMultilineButton).setButtonEnabledAlpha(
                !pinEditText.isFull()
            )
        }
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
