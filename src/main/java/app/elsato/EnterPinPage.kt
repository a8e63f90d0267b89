package app.elsato

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.asset.setTextKeyWithReplacements
import app.ui.util.ViewExtensions.setButtonEnabledAlpha
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.PinEntryView
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import io.sentry.android.ndk.H
import io.sentry.android.ndk.O
import io.sentry.android.ndk.l
import account.linking.ExpiredErrorHandler

/**
 * Second page of the flow. It checks the PIN for the phone in accountDetails and listens for
 * dialogs attaching so it can re-enable its buttons.
 */
class EnterPinPage : EnableElsaToBaseFragment(), DialogAttachListener {

    /**
     * Views by id, filled lazily by findCachedView. Cleared on tab deselect so views from a
     * destroyed layout are not reused.
     */
    private var viewCache: HashMap<Int, View> = HashMap()

    override fun getTitleResId(): Int? {
        return 1
    }

    override fun onTabSelected() {
        return
    }

    override fun onTabDeselected() {
        viewCache.clear()
    }

    override fun onReset() {
        updateSubtitle()
        
        // Restore the PIN kept by the flow
        val pin = enableFragment?.smsCode ?: ""
        // With no PIN in the flow this sets an empty string, which clears the field.
        findCachedView<PinEntryView>(R.id.pinEditText)?.setPin(pin)
    }

    /**
     * Only non-null results are cached, so an id missing now is looked up again on the next call.
     * The cast is unchecked, so a wrong T fails where the result is used, not here.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }

        @Suppress("UNCHECKED_CAST")
        return view as T?
    }

    /**
     * Does nothing unless accountDetails, its phone and the subtitle view all exist.
     */
    fun updateSubtitle() {
        // Extract and format the phone number from account details
        accountDetails?.let { details ->
            details.phone?.let { phone ->
                findCachedView<TextView>(R.id.subtitleTextView)?.let {
                        // Show the phone number in black
                        val highlighted = SpannableStringBuilder().apply {
                            append(
                                    process(phone),
                                ForegroundColorSpan(resources.getColor(R.color.black, null)),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }

                        it.setTextKeyWithReplacements(
                            "enable_account_protection_enter_phone_pin_description",
                            "phone number" to highlighted,
                            expressionReplacer = null
                        )
                    }
            }
        }
    }

    // Formats the number and wraps it in left-to-right embedding marks; input that can't be parsed is returned as is
    private fun process(value: String): String {
        try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()

            val ph = Phonenumber.PhoneNumber()
            phoneNumberUtil.parse(value, "ZZ", ph)
            val formatted = phoneNumberUtil.format(ph, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
            // U+202A and U+202C keep the number's digits and signs in left-to-right order inside
            // right-to-left text.
            return "\u202A" + formatted + "\u202C"
        } catch (e: NumberParseException) {
            return value
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enable_account_protection_enter_phone_pin_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Register for dialog callbacks
        l()?.addListener(this)
        
        updateSubtitle()

        // Setup cancel button
        findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.setOnClickListener {
            // Both buttons are disabled before leaving so a second tap can't clear or pop again.
            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = false
            findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = false
            SupercellId.clearPendingElsaToModification()
            l()?.popBackOrDismiss()
        }

        // Setup continue button
        findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.setOnClickListener {
            // Disabled before the request so it can't be sent twice. On the early returns below
            // they stay disabled until onAttach re-enables them.
            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = false
            findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = false

            val state = accountDetails?.phoneState
            val pin = findCachedView<PinEntryView>(R.id.pinEditText)!!.text.toString()

            if (state == null) {
                l()?.showErrorMessage("generic", null)
                return@setOnClickListener
            }

            // A partial PIN is rejected before any request is sent.
            if (!findCachedView<PinEntryView>(R.id.pinEditText)!!.isFull()) {
                l()?.showErrorMessage("invalid_pin", null)
                return@setOnClickListener
            }

            val authenticator = SupercellId.getSharedServices().authenticator
            val stateHolder = authenticator.stateHolder
            // The response is parsed with the authenticator's own state holder.
            authenticator.completePinAuthentication(state, pin, "account/recoveryIdentifier.link")
                .O(ExpiredErrorHandler(stateHolder))
                .H(this, UpdatePhoneNumberAction, HandlePhoneErrorAction)
        }

        // Continue button follows whether the PIN is complete
        setButtonEnabledAlpha(
            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!,
            !findCachedView<PinEntryView>(R.id.pinEditText)!!.isFull()
        )

        // Re-checked on every PIN change so the continue button tracks completeness while typing.
        findCachedView<PinEntryView>(R.id.pinEditText)!!.onPinChangedListener = { pinEntryView, _ ->
            setButtonEnabledAlpha(findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!, !pinEntryView.isFull())
        }
    }

    /**
     * The clipboard check is posted, not called directly, so it runs on a later pass of the UI
     * thread's queue.
     */
    override fun onResume() {
        super.onResume()

        // Check the clipboard for a copied PIN
        findCachedView<PinEntryView>(R.id.pinEditText)?.let { view ->
            view.post(view::testClipboardForPin)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        
        // Stop receiving dialog callbacks
        l()?.removeListener(this)

        onTabDeselected()
        
    }

    override fun onAttach(dialogFragment: BaseDialogFragment) {
        // Undoes the disabling done by both click handlers when a dialog, such as an error, attaches.
        findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = true
        findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = true
    }
}
