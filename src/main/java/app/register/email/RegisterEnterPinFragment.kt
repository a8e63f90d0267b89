/*
 * Shows a register page where the user enters the PIN sent to the email held by the enclosing
 * register flow, then passes that email and PIN to the registration service's confirmCreate. Each
 * button click first disables both buttons, and onAttach is what enables them again. That callback
 * arrives because onViewCreated adds this fragment as a listener on the object a_2.l returns, and
 * onDestroyView removes it. The OK button's look follows whether the PIN entry is full, both on
 * creation and on every PIN change.
 */
package app.register.email

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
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

class RegisterEnterPinFragment : RegisterFragmentBase(), DialogAttachListener {

    override fun onTabSelected() {
        // Only reads the service; nothing is called on it.
        SupercellId.sharedServices.analytics
    }

    /**
     * Returns the page to its starting state: the subtitle is rebuilt from the current email and
     * the PIN entry is emptied; with no view yet, both steps do nothing.
     */
    override fun onReset() {
        updateSubtitle()
        val pinView = view?.findViewById<PinEntryView>(R.id.pinEditText)
        pinView?.setPin("")
    }

    private fun updateSubtitle() {
        // With no register flow, no email or no view, this returns early and the subtitle keeps
        // its old text.
        val email = registerFlow?.email ?: return
        val subtitleView = view?.findViewById<TextView>(R.id.subtitleTextView) ?: return

        setTextKeyWithReplacements(
            subtitleView,
            "register_pin_description",
            arrayOf(
                Pair("email address", SpannableStringBuilder().apply {
                    // The formatted email is appended as one green span that replaces the "email
                    // address" placeholder; SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from
                    // spreading to text added at its edges.
                    append(EmailValidator.formatEmail(email), ForegroundColorSpan(resources.getColor(R.color.text_green, null)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
            ),
            null
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_enter_pin_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Undoes the addListener from onViewCreated, so onAttach is not called once the view is
        // gone, when requireView would throw.
        a_2.l(this)?.let { dialogHost ->
            dialogHost.removeListener(this)
        }
    }

    override fun onResume() {
        super.onResume()

        val pinView = view?.findViewById<PinEntryView>(R.id.pinEditText)
        // Posting makes the clipboard check run later on the main thread instead of inside
        // onResume.
        pinView?.let { pvf ->
            pvf.post(pvf::testClipboardForPin)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        a_2.l(this)?.let { dialogHost ->
            dialogHost.addListener(this)
        }

        updateSubtitle()

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.setOnClickListener {
            // Both buttons are disabled before acting, so a second tap cannot repeat the action
            // until onAttach enables them again.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            SupercellId.clearPendingRegistration()
            a_2.l(this)?.let { dialogHost ->
                dialogHost.popBackOrDismiss()
            }
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            val email = registerFlow?.email
            // The PIN text is read before the full check, but it is used only when the entry is
            // full.
            val pin = requireView().findViewById<PinEntryView>(R.id.pinEditText)!!.text.toString()
            // A partial PIN shows invalid_pin and returns without a request; the buttons stay
            // disabled until onAttach runs.
            if (!requireView().findViewById<PinEntryView>(R.id.pinEditText)!!.isFull()) {
                a_2.l(this)?.let { dialogHost ->
                    dialogHost.showErrorMessage("invalid_pin", null)
                }
                return@setOnClickListener
            }

            // The email is passed as read, even if no register flow was found and it is null.
            a_2.H(
                SupercellId.sharedServices.registration.confirmCreate(email, pin),
                this,
                BindAccountAction,
                ShowErrorAction2,
                null)
        }

        // The second argument is the negated full check: an empty entry passes true and a full one
        // passes false; the listener below repeats this on each change.
        ViewExtensions.setButtonEnabledAlpha(
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!,
            !requireView().findViewById<PinEntryView>(R.id.pinEditText)!!.isFull()
        )

        requireView().findViewById<PinEntryView>(R.id.pinEditText)!!.onPinChangedListener = { view, _ ->
            ViewExtensions.setButtonEnabledAlpha(
                requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!,
                !view.isFull()
            )
        }
    }

    /**
     * Enables both buttons again after either click handler has disabled them.
     */
    override fun onAttach(dialog: BaseDialogFragment) {
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = true
        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = true
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
