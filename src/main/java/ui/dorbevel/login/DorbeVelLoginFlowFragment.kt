package ui.dorbevel.login

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.IdLoginDetails
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.login.LoginFlowFragment
import com.sellerex.id.ui.login.LoginFlowFragment.Companion.FORCED_LOGIN
import com.sellerex.id.ui.login.LoginFlowFragment.Companion.LOGIN_DETAILS
import com.sellerex.id.util.KParcelable
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment

/**
 * Young-player login with a trusted adult's email and PIN: intro 0, email 1, PIN 2, confirm 3,
 * game connected 4: the login flow's state, with the young-player pages.
 */
class DorbeVelLoginFlowFragment : LoginFlowFragment() {
    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { DorbeVelLoginIntroFragment() },
        { EnterEmailFragment() },
        { PinEntryFragment() },
        { DorbeVelLoginConfirmFragment() },
        { DorbeVelLoginGameConnectedFragment() }
    )

    data class BackStackEntry(val loginDetails: IdLoginDetails?, val forcedLogin: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = DorbeVelLoginFlowFragment::class.java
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
