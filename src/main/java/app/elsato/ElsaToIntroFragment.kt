/*
 * Shows the intro page of the account-protection flow and starts PIN authentication for the email
 * in the flow's account details. onViewCreated picks the reset or intro texts from the profile's
 * elsaTo value, then wires both buttons. Views are looked up once and kept in viewCache until
 * onTabDeselected clears it. Both click handlers disable both buttons, and onAttach turns them
 * back on, so the fragment adds itself as a listener through l() when its view is created and
 * removes itself when the view is destroyed. The authentication call goes through H with
 * UpdateAccountIdAction, which takes a String, and HandleAccountIdErrorAction, which takes an
 * Exception.
 */
package app.elsato

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.asset.setHighlightedLinks
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l
import app.asset.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import dialogs.BaseDialogFragment
import dialogs.DialogAttachListener
import io.sentry.android.ndk.H
import io.sentry.android.ndk.l

class ElsaToIntroFragment : EnableElsaToBaseFragment(), DialogAttachListener {

    /**
     * Maps view ids to views found under the current root view. The entries are valid only while
     * that root exists, which is why onTabDeselected empties the map.
     */
    private var viewCache: HashMap<Int, View> = HashMap()

    override fun getTitleResId(): Int? {
        return -1
    }

    override fun onTabSelected() {
        return
    }

    override fun onTabDeselected() {
        viewCache.clear()
    }

    /**
     * Checks the cache first, then searches the current root, and caches only a view that was
     * found, so a miss is looked up again on the next call. The cast to T is unchecked, so a wrong
     * type fails where the caller uses the view, not here.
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enable_account_protection_intro_page, container, false)
    }
    
    /**
     * After the view is gone, findCachedView returns null, so an onAttach call would throw at the
     * !!. Removing the listener here prevents that.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        
        // Stop receiving dialog callbacks
        l()?.removeListener(this)

        onTabDeselected()
        
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Register for dialog callbacks
        l()?.addListener(this)

        // An existing account protection switches the page to the reset texts
        val state = SupercellId.getSharedServices().getProfileStateHolder().value
        val accContext = state?.profile?.elsaTo

        // A non-null elsaTo means protection already exists, so all four texts switch to reset
        // keys. Otherwise only the subtitle is set, and the title and buttons keep their inflated
        // texts.
        if( accContext != null ) {
            findCachedView<TextView>(R.id.titleTextView)!!.let {
                it.setTextKey("enable_account_protection_reset_heading", null)
            }

            findCachedView<TextView>(R.id.subtitleTextView)!!.let {
                setHighlightedLinks(it, "enable_account_protection_reset_description", resources.getColor(R.color.black, null) )
            }

            findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.let {
                it.setTextKey("enable_account_protection_reset_btn_cancel", null)
            }

            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.let {
                it.setTextKey("enable_account_protection_reset_btn_ok", null)
            }
        } else {
            findCachedView<TextView>(R.id.subtitleTextView)!!.let {
                setHighlightedLinks(it, "enable_account_protection_intro_description", resources.getColor(R.color.black, null) )
            }
        }

        
        // Setup cancel button
        findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.setOnClickListener {
            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = false
            findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = false
            // Clears the pending modification, because details with an emailState become pending
            // through the accountDetails setter and must not outlive a cancelled flow.
            SupercellId.clearPendingElsaToModification()
            l()?.popBackOrDismiss()
        }

        // Setup continue button
        findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.setOnClickListener {
            // Disabled before the request so it can't be sent twice. With no email they stay
            // disabled until onAttach re-enables them.
            findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = false
            findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = false
            
            val email = accountDetails?.email
            if (email == null) {
                l()?.showErrorMessage("generic", null)
                return@setOnClickListener
            }

            SupercellId.getSharedServices().authenticator
                .startPinAuthentication(email, "account/elsaTo.modify", null)
                .H(this, UpdateAccountIdAction, HandleAccountIdErrorAction)
        }
    }

    /**
     * Undoes the disabling done by both click handlers when a dialog, such as an error, attaches.
     */
    override fun onAttach(dialogFragment: BaseDialogFragment) {
        findCachedView<WidthAdjustingMultilineButton>(R.id.positive_button)!!.isEnabled = true
        findCachedView<WidthAdjustingMultilineButton>(R.id.negative_button)!!.isEnabled = true
    }

}
