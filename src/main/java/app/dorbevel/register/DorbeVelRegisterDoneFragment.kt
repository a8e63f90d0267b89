/*
 * Final page of registration: it inflates its layout, and its OK button uses the a_2.l result to
 * disable that result's okButton and then enter the profile state. Tab selection only reads the
 * analytics service and records nothing.
 */
package app.dorbevel.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_young_player_register_done_page.*

class DorbeVelRegisterDoneFragment : DorbeVelBaseFragment() {
    override fun onTabSelected() {
        // Only touches the analytics service; this page reports no screen event.
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_young_player_register_done_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        okButton.setOnClickListener {
            // If a_2.l returns null the tap is ignored. Otherwise the button is disabled before
            // entering the profile state.
            val mainActivity = a_2.l(this) ?: return@setOnClickListener
            mainActivity.okButton.isEnabled = false
            SupercellId.enterProfileState(mainActivity)
        }
    }
}
