package com.sellerex.id.ui.dorbevel.register

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.dorbevel.register.DorbeVelRegisterDoneFragment
import app.dorbevel.register.EnterEmailFragment
import app.dorbevel.register.EnterPinFragment
import app.dorbevel.register.IntroPageFragment
import com.sellerex.id.IdPendingRegistration
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment
import kotlinx.android.synthetic.main.fragment_flow.*

/**
 * Young-player registration with a trusted adult's email: intro 0, email 1, PIN 2, done 3. The
 * pages read and write the email kept here.
 */
class DorbeVelRegisterFlowFragment : FlowFragment() {
    var email: String? = null

    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { IntroPageFragment() },
        { EnterEmailFragment() },
        { EnterPinFragment() },
        { DorbeVelRegisterDoneFragment() }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email = (savedInstanceState ?: arguments)?.getString(EMAIL)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A registration whose PIN was already mailed goes on at the PIN page.
        if (savedInstanceState == null && !email.isNullOrEmpty()) {
            flowPager.currentItem = 2
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        email?.let { outState.putString(EMAIL, it) }
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val EMAIL = "email"
    }

    data class BackStackEntry(val pendingRegistration: IdPendingRegistration?) : FlowFragment.BackStackEntry(), KParcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = DorbeVelRegisterFlowFragment::class.java
        override val isModal: Boolean
            get() = false

        override fun isSheet(mainActivity: MainActivity) = true

        override fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            val body = super.createBodyFragment(mainActivity)
            pendingRegistration?.let {
                body.arguments = (body.arguments ?: Bundle()).apply { putString(EMAIL, it.email) }
            }
            return body
        }

        override fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment =
            FlowFragment.PhaseHeadFactory.newInstance(
                "register_progress_step_1",
                "register_progress_step_2",
                "register_progress_step_3",
                true
            )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(pendingRegistration, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) =
                    BackStackEntry(source.readParcelable(IdPendingRegistration::class.java.classLoader))

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
