/*
 * Shows the confirmation step of an email change. It fills two text views from changeEmailDetails.
 * Confirm sends both authentication tokens in an identifier.change request, while cancel clears
 * the pending change and leaves. While the view exists, the fragment is registered with
 * MainActivity as a dialog attach listener. Either tap disables both buttons, and they are turned
 * back on when a dialog attaches.
 */
package changeemail

import account.linking.ApiException
import account.linking.EmailErrorMapperSecond
import account.linking.NoOpConsumer
import account.linking.ResponseHandler
import account.linking.auth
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
import app.ui.util.FontLoader
import app.ui.util.TypefaceSpan
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.M
import io.sentry.android.ndk.O

class ChangeEmailConfirmFragment : ChangeEmailBaseFragment(), DialogAttachListener {
    override fun getTitleResId(): Int? {
        return 2
    }

    /**
     * Rebinding on reset keeps both texts in line with the current changeEmailDetails.
     */
    override fun onReset() {
        bindEmailDetails()
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    private fun bindEmailDetails() {
        // Both addresses must be present. Otherwise the texts keep whatever they showed before,
        // since nothing is cleared.
        if (changeEmailDetails?.currentEmail == null || changeEmailDetails?.futureEmail == null) {
            return
        }
        // The future address, coloured black, replaces the email address placeholder of the
        // subtitle key.
        view?.findViewById<TextView>(R.id.subtitleTextView)?.apply {
            val email = SpannableStringBuilder()
            val formatted = EmailValidator.formatEmail(changeEmailDetails!!.futureEmail!!)
            val color = this@ChangeEmailConfirmFragment.resources.getColor(R.color.black, null)
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
            // edge of the address.
            email.append(formatted, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextKeyWithReplacements(
                this,
                "account_settings_change_email_confirm_subtitle",
                arrayOf("email address" to email),
                null
            )
        }
        view?.findViewById<TextView>(R.id.infoTextView)?.apply {
            val email = SpannableStringBuilder()
            val formatted = EmailValidator.formatEmail(changeEmailDetails!!.currentEmail!!)
            // The current address is styled with a loaded font instead of a colour. The !! throws
            // if the font cannot be loaded.
            val font = FontLoader.load(requireContext(), R.font.supercell_text_android_bd)!!
            email.append(formatted, TypefaceSpan(font), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setTextKeyWithReplacements(
                this,
                "account_settings_change_email_confirm_info",
                arrayOf("email address" to email),
                null
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_confirm_page, container, false)
    }

    /**
     * Removing the listener matches the addListener call in onViewCreated. onAttach reads view
     * with !!, which throws once the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? MainActivity)?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? MainActivity)?.addListener(this)
        // Binding here fills the texts as soon as the view exists, and onReset repeats it later.
        bindEmailDetails()

        view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button)
            .setOnClickListener {
                // Both buttons are disabled on either tap, so cancel and confirm cannot both run.
                // In this class only onAttach enables them again.
                view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
                // The pending change is cleared before the page is popped or dismissed.
                SupercellId.clearPendingEmailChange()
                (activity as? MainActivity)?.popBackOrDismiss()
            }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button)
            .setOnClickListener {
                view.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = false
                view.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = false
                // identifier.change needs both tokens; without them the error goes to ChangeEmailErrorHandler.
                if (changeEmailDetails?.currentEmailAuthenticationToken != null && changeEmailDetails?.futureEmailAuthenticationToken != null) {
                    val apiClient = SupercellId.sharedServices.apiClient
                    val auth = apiClient.auth
                    // The current address's token goes in as identifierChangeAuthenticationToken,
                    // and the future address's token as identifierLinkAuthenticationToken.
                    apiClient.request(
                        "identifier.change",
                        mapOf(
                            "identifierChangeAuthenticationToken" to changeEmailDetails?.currentEmailAuthenticationToken!!,
                            "identifierLinkAuthenticationToken" to changeEmailDetails?.futureEmailAuthenticationToken!!
                        )
                    ).M(ResponseHandler(apiClient))
                        .M(NoOpConsumer)
                        .O(EmailErrorMapperSecond(auth))
                        .M(CurrentSessionLambda)
                        .H(this, ClearChangeEmailAction, ChangeEmailErrorHandler)
                } else {
                    // Missing tokens are reported as a generic ApiException straight to
                    // ChangeEmailErrorHandler, which shows it on MainActivity.
                    ChangeEmailErrorHandler(this, ApiException("generic"))
                }
            }
    }

    override fun onAttach(dialog: BaseDialogFragment) {
        // Undoes the disabling done by either click whenever a dialog attaches. view!! throws if
        // this runs without a view.
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.positive_button).isEnabled = true
        view!!.findViewById<WidthAdjustingMultilineButton>(R.id.negative_button).isEnabled = true
    }
}
