/*
 * Shows the first register page with two buttons. OK moves the enclosing register flow to its next
 * page. Cancel clears the pending registration and, when a_2.l returns an object, pops back or
 * dismisses. Each click disables both buttons first, and no code in this class enables them again.
 */
package app.register.email

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2

class RegisterIntroFragment : RegisterFragmentBase() {

    override fun onTabSelected() {
        // Only reads the service; nothing is called on it.
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.setOnClickListener {
            // Disabling both buttons first stops a second tap from running either action twice.
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            SupercellId.clearPendingRegistration()
            // The pop or dismiss happens only when a_2.l returns non-null.
            a_2.l(this)?.let { dialogHost ->
                dialogHost.popBackOrDismiss()
            }
        }

        requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.setOnClickListener {
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.okButton)!!.isEnabled = false
            requireView().findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton)!!.isEnabled = false

            // With no parent register flow this does nothing, and both buttons stay disabled.
            registerFlow?.goToNextPage()
        }
    }
}
