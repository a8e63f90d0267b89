/*
 * Intro page of the young-player login. Cancel clears the pending login and calls popBackOrDismiss
 * on the a_2.l result. OK asks loginFragment to go to the next page. The subtitle is filled from a
 * text key.
 */
package ui.dorbevel.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setText
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_young_player_login_intro_page.*

internal class DorbeVelLoginIntroFragment : BaseLoginFragment() {

    override fun onTabSelected() {
        // Only touches the analytics service; this page reports no screen event.
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_login_intro_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelButton.setOnClickListener {
            // Both buttons are disabled first, so repeated taps cannot run either handler twice.
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            SupercellId.clearPendingLogin()
            a_2.l(this)?.popBackOrDismiss()
        }
        okButton.setOnClickListener {
            okButton.isEnabled = false
            cancelButton.isEnabled = false
            // If loginFragment is null, nothing advances and both buttons stay disabled.
            loginFragment?.goToNextPage()
        }

        setText(subtitleTextView, "young_player_log_in_intro_description")
    }
}
