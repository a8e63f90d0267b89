package com.sellerex.id.ui.changeemail

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.viewpager.widget.FlowPager
import changeemail.ChangeEmailCompleteFragment
import changeemail.ChangeEmailConfirmFragment
import changeemail.ChangeEmailPinFragment
import changeemail.FutureEmailFragment
import changeemail.PinEntryFragment
import com.sellerex.id.IdChangeEmailDetails
import com.sellerex.id.R
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment

/**
 * The change-email flow: PIN of the current address, the future address, its PIN, confirm, done. The
 * pages read and replace the details kept here; the start page is the first step the details lack.
 */
class ChangeEmailFlowFragment : FlowFragment() {
    internal lateinit var changeEmailDetails: IdChangeEmailDetails

    internal var details: IdChangeEmailDetails
        get() = changeEmailDetails
        set(value) { changeEmailDetails = value }

    override fun getFragmentFactories(): Array<() -> FocusClearingFragment> = arrayOf(
        { ChangeEmailPinFragment() },
        { FutureEmailFragment() },
        { PinEntryFragment() },
        { ChangeEmailConfirmFragment() },
        { ChangeEmailCompleteFragment() },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments.
        changeEmailDetails = (savedInstanceState ?: arguments)?.getParcelable(DETAILS)
            ?: throw IllegalArgumentException("Missing change email details")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored instance keeps its saved pager position.
        if (savedInstanceState == null) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = when {
                changeEmailDetails.futureEmailAuthenticationToken != null -> 3
                changeEmailDetails.futureEmailState != null -> 2
                changeEmailDetails.currentEmailAuthenticationToken != null -> 1
                else -> 0
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(DETAILS, changeEmailDetails)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val DETAILS = "details"
    }

    class BackStackEntry internal constructor(internal val details: IdChangeEmailDetails) : FlowFragment.BackStackEntry(), Parcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = ChangeEmailFlowFragment::class.java
        override val isModal: Boolean
            get() = false

        override fun isSheet(mainActivity: MainActivity): Boolean = true

        override fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            val body = super.createBodyFragment(mainActivity)
            body.arguments = (body.arguments ?: Bundle()).apply { putParcelable(DETAILS, details) }
            return body
        }

        override fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment =
            FlowFragment.PhaseHeadFactory.newInstance(
                "account_settings_change_email_progress_step_1",
                "account_settings_change_email_progress_step_2",
                "account_settings_change_email_progress_step_3",
                true
            )

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeParcelable(details, flags)

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean = other is BackStackEntry && other.details == details

        override fun hashCode(): Int = details.hashCode()

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(source: Parcel): BackStackEntry =
                BackStackEntry(source.readParcelable(IdChangeEmailDetails::class.java.classLoader)!!)

            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }
}
