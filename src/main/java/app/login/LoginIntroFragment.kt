/*
 * Shows the first page of the login flow. It picks the subtitle key from whether a game account
 * token is configured and no login is busy. Each button disables both buttons on tap, so only one
 * action runs. Cancel clears the pending login and leaves, while OK moves loginFragment to its
 * next page.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.asset.setTextKey
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton
import io.sentry.android.ndk.a_2

class LoginIntroFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val subtitleTextView = view.findViewById<TextView>(R.id.subtitleTextView)
        // An empty token, or a busy login, selects the "load only" description, for example when
        // no game account token is set.
        val canLoad = SupercellId.sharedServices.configuration.gameAccountToken.isNotEmpty() && !isLoginBusy
        setTextKey(subtitleTextView,
                if (canLoad) {
                    "log_in_intro_description"
                } else {
                    "log_in_intro_description_load_only"
                }, null)

        view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            // The pending login is cleared even when a_2.l(this) returns null and popBackOrDismiss
            // is skipped.
            SupercellId.clearPendingLogin()
            a_2.l(this)?.popBackOrDismiss()
        }

        view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).setOnClickListener {
            view.findViewById<WidthAdjustingMultilineButton>(R.id.okButton).isEnabled = false
            view.findViewById<WidthAdjustingMultilineButton>(R.id.cancelButton).isEnabled = false

            // When loginFragment is null, the tap only disables the two buttons.
            loginFragment?.goToNextPage()
        }
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analyticsService
    }
}
