package com.sellerex.id.ui.onboarding

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.savedstate.backStackEntry
import androidx.viewpager.widget.FlowPager
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdProfile
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.FlowFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.profile.ProfileFragment
import com.sellerex.id.util.KParcelable
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment
import kotlinx.coroutines.CompletableDeferred

class OnboardingFlowFragment : FlowFragment() {
    /**
     * Entry for the onboarding flow. It is written to and read from a Parcel, so the field order
     * in writeToParcel and createFromParcel must match.
     */
    data class BackStackEntry(val profile: IdProfile, val backStackEntries: List<BackStack.Entry>, val skipIntro: Boolean, val showInviteFriends: Boolean) : FlowFragment.BackStackEntry(), KParcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = OnboardingFlowFragment::class.java
        override val isModal: Boolean
            get() = false

        override fun isSheet(mainActivity: MainActivity): Boolean {
            return true
        }

        override fun createHeadFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            // The third phase label is passed only when showInviteFriends adds the invite-friends
            // page; otherwise it is null.
            return FlowFragment.PhaseHeadFactory.newInstance(
                "onboarding_top_area_nickname",
                "onboarding_top_area_avatar",
                if (showInviteFriends) "onboarding_top_area_add_friends" else null,
                false
            )
        }

        // Parcelable implementation
        @Suppress("unused")
        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            /**
             * Reads in the same order writeToParcel writes: profile, entry list, skipIntro byte,
             * showInviteFriends byte. A missing profile throws here because of the non-null
             * assertion.
             */
            override fun createFromParcel(source: Parcel): BackStackEntry {
                val profile: IdProfile = source.readParcelable<IdProfile>(IdProfile::class.java.classLoader)!!
                val toVolunteerDeals: MutableList<BackStack.Entry> = arrayListOf<BackStack.Entry>()
                source.readList(toVolunteerDeals as MutableList<Any?>, BackStack.Entry::class.java.classLoader)
                val skipIntro = source.readByte() != 0.toByte()
                val showInviteFriends = source.readByte() != 0.toByte()
                return BackStackEntry(profile, toVolunteerDeals, skipIntro, showInviteFriends)
            }

            override fun newArray(size: Int): Array<BackStackEntry?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Booleans are stored as one byte each (1 or 0). A nonzero byte reads back as true.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(profile, flags)
            dest.writeList(backStackEntries)
            dest.writeByte(if (skipIntro) 1 else 0)
            dest.writeByte(if (showInviteFriends) 1 else 0)
        }
    }

    companion object {
        const val START_PAGE = 0
    }

    /**
     * Uses the entry's profile name when it is non-empty. Otherwise falls back to the shared
     * profile name source.
     */
    val profileFlow by lazy {
        (this.backStackEntry as BackStackEntry?)?.profile?.name
        ?.takeIf(String::isNotEmpty)
        ?.let { CompletableDeferred(it) }
        ?: SupercellId.sharedServices.profileNameSource()
    }

    val pageFactories by lazy {
        // Holds 3 pages, or 4 when showInviteFriends is true. goToNextPage finds the last page
        // from this size.
        listOfNotNull<() -> FocusClearingFragment>(
            OnboardingFirstPageFactory,
            OnboardingSecondPageFactory,
            OnboardingThirdPageFactory,
            if ((this.backStackEntry as BackStackEntry?)?.showInviteFriends == true) OnboardingFourthPageFactory else null
        ).toTypedArray()
    }

    override fun getFragmentFactories(): Array<(() -> FocusClearingFragment)> {
        return pageFactories
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A profile that already has a name starts at the profile image page
        if (!(this.backStackEntry as BackStackEntry?)?.profile?.name.isNullOrEmpty()) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 2
        } else if ((this.backStackEntry as BackStackEntry?)?.skipIntro == true) {
            requireView().findViewById<FlowPager>(R.id.flowPager).currentItem = 1
        }
    }

    override fun goToNextPage() {
        // The last index is 2 without the invite-friends page and 3 with it.
        if (requireView().findViewById<FlowPager>(R.id.flowPager).currentItem == getFragmentFactories().size - 1) {
            // Leaving the last page replaces the stack with the follow-up entries, or the profile by default
            io.sentry.android.ndk.a_2.l(this)?.setStack(
                *((this.backStackEntry as BackStackEntry?)?.backStackEntries
                    ?: listOf(ProfileFragment.BackStackEntry())).toTypedArray()
            )
        } else {
            super.goToNextPage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
