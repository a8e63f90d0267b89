package com.sellerex.id.ui.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.login.ConnectedGameFragment
import app.login.EmailEntryFragment
import app.login.LoginConfirmFragment
import app.login.LoginIntroFragment
import app.login.PinEntryFragment
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment
import kotlinx.android.synthetic.main.fragment_flow.*
import ui.dorbevel.login.DorbeVelLoginFlowFragment

/**
 * Log in with e-mail and PIN: intro 0, e-mail 1, PIN 2, confirm 3, game connected 4. The pages read
 * and write the login state kept here.
 */
open class LoginFlowFragment : FlowFragment() {
    /** Never null, so the e-mail page always has details to copy its e-mail and remember choice into. */
    var loginDetails = IdLoginDetails(null, false, false)
    /** Set for a login started to switch accounts; the pages send it with their requests. */
    val forcedLogin: Lazy<Boolean> = lazy { arguments?.getBoolean(FORCED_LOGIN) ?: false }
    var pin: String? = null
    /** Whether the game is already connected to the account, as login.validate answered. */
    var bound = false
    var connectedSystem: IdConnectedSystem? = null

    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { LoginIntroFragment() },
        { EmailEntryFragment() },
        { PinEntryFragment() },
        { LoginConfirmFragment() },
        { ConnectedGameFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments.
        (savedInstanceState ?: arguments)?.getParcelable<IdLoginDetails>(LOGIN_DETAILS)?.let { loginDetails = it }
        pin = savedInstanceState?.getString(PIN)
        bound = savedInstanceState?.getBoolean(BOUND) ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A login whose PIN was already mailed goes on at the PIN page; a restored pager keeps its page.
        if (savedInstanceState == null && loginDetails.loginRequestSent) {
            flowPager.currentItem = 2
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(LOGIN_DETAILS, loginDetails)
        outState.putString(PIN, pin)
        outState.putBoolean(BOUND, bound)
        super.onSaveInstanceState(outState)
    }

    companion object {
        internal const val LOGIN_DETAILS = "loginDetails"
        internal const val FORCED_LOGIN = "forcedLogin"
        private const val PIN = "pin"
        private const val BOUND = "bound"
    }

    /**
     * Entry for the login flow; the details and the forced flag become the body's arguments. A young player's game gets the
     * young-player pages.
     */
    data class BackStackEntry(val loginDetails: IdLoginDetails?, val forcedLogin: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> =
            if (SupercellId.sharedServices.config.isDorbeVel()) DorbeVelLoginFlowFragment::class.java else LoginFlowFragment::class.java
        override val isModal: Boolean
            get() = false

        override fun isSheet(mainActivity: MainActivity) = true

        override fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            val body = super.createBodyFragment(mainActivity)
            body.arguments = (body.arguments ?: Bundle()).apply {
                putParcelable(LOGIN_DETAILS, loginDetails)
                putBoolean(FORCED_LOGIN, forcedLogin)
            }
            return body
        }

        override fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment =
            FlowFragment.PhaseHeadFactory.newInstance(
                "log_in_progress_step_1",
                "log_in_progress_step_2",
                "log_in_progress_step_3",
                true
            )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(loginDetails, flags)
            dest.writeInt(if (forcedLogin) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) =
                    BackStackEntry(source.readParcelable(IdLoginDetails::class.java.classLoader), source.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
