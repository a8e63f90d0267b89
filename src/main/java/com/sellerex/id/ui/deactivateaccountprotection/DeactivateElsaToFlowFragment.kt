package com.sellerex.id.ui.deactivateaccountprotection

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import app.deactivation.DeactivateIntroFragment
import app.deactivation.DeactivatePinFragment
import com.sellerex.id.IdDeactivateElsaToDetails
import com.sellerex.id.R
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment

/**
 * The deactivate-protection flow: the intro mails a PIN for account/elsaTo.disable, the PIN page
 * disables the protection. A pending deactivation with a PIN state starts at the PIN page.
 */
class DeactivateElsaToFlowFragment : FlowFragment() {
    lateinit var details: IdDeactivateElsaToDetails

    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { DeactivateIntroFragment() },
        { DeactivatePinFragment() },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments.
        details = (savedInstanceState ?: arguments)?.getParcelable(DETAILS)
            ?: throw IllegalArgumentException("Missing deactivate account protection details")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState == null && details.emailState != null) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(DETAILS, details)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val DETAILS = "details"
    }

    class BackStackEntry(val details: IdDeactivateElsaToDetails) : FlowFragment.BackStackEntry(), Parcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = DeactivateElsaToFlowFragment::class.java
        override val isModal: Boolean
            get() = false

        override fun isSheet(mainActivity: MainActivity): Boolean = true

        override fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            val body = super.createBodyFragment(mainActivity)
            body.arguments = (body.arguments ?: Bundle()).apply { putParcelable(DETAILS, details) }
            return body
        }

        // The pages report no phase (title -1), so the head shows no step titles.
        override fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment =
            FlowFragment.PhaseHeadFactory.newInstance(null, null, null, true)

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(details, flags)

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean = other is BackStackEntry && other.details == details

        override fun hashCode(): Int = details.hashCode()

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(source: Parcel): BackStackEntry =
                BackStackEntry(source.readParcelable(IdDeactivateElsaToDetails::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
