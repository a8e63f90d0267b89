/*
 * Shows account settings as tab pages under a collapsing head, and describes how that screen sits
 * on the back stack. onViewCreated chooses the tabs from the shared config and hands them to a
 * subpage adapter. The adapter's callback stores the current page's scroll view and rebinds the
 * scroll listeners, so getScrollView returns whatever was reported last. onStart clears the tab
 * selection of the head fragment. The nested stateless entry chooses the head class, navigation
 * class, sizes and back visibility from the main activity.
 */
package com.sellerex.id.ui.settings

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.FlowPager
import com.android.billingclient.api.LandscapeLayoutCheck
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.SubPageTabLayout
import dialogs.CollapsingHeadFragment
import dialogs.HeadFragment
import dialogs.LandscapeCloseNavigationFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment
import app.profile.SettingsGeneralFragment
import app.profile.SubscriptionsFragment
import app.ui.util.SubPageTabData
import app.ui.util.SubPagesAdapter
import io.sentry.android.ndk.a_2
import display.Density
import kotlin.math.roundToInt

class SettingsFragment : CollapsingHeadFragment() {
    companion object {
        /**
         * Shared tab descriptors: both tab lists below reuse these same instances rather than
         * building new ones.
         */
        val accountSettingsHeading =
            SubPageTabData("account_settings_heading", SettingsGeneralFragment::class.java)

        val subscriptionsHeading = SubPageTabData(
            "account_settings_subscriptions_heading",
            SubscriptionsFragment::class.java
        )
    }

    /**
     * Looked up on each call, so this is null before the view is created and after it is
     * destroyed.
     */
    override fun getHeaderView(): View? = view?.findViewById<FrameLayout>(R.id.toolbar_wrapper)

    /**
     * Set only by the adapter callback; it stays null until a page reports its view, and a view
     * that is not a NestedScrollView stores null.
     */
    private var scrollView: NestedScrollView? = null

    override fun getScrollView(): NestedScrollView? = scrollView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_body_tabs, container, false)

    /**
     * If there is no fragment manager or no HeadFragment in the head container, nothing is reset;
     * with several, only the last one is changed.
     */
    override fun onStart() {
        super.onStart()

        // Reset selected tab in head fragment
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.lastOrNull()
            ?.selectTab(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Create and bind subpages and tab bar
        val fragments = childFragmentManager
        val services = SupercellId.sharedServices
        // When isDorbeVel is true the pager gets one page (general settings); otherwise it gets
        // two, with subscriptions second.
        val tabs = if (services.config.isDorbeVel()) {
            listOf(accountSettingsHeading)
        } else {
            listOf(accountSettingsHeading, subscriptionsHeading)
        }

        val adapter = SubPagesAdapter(fragments, tabs) {
            // The safe cast means a page without a NestedScrollView clears the stored view, and
            // the listeners are then rebound to that null.
            scrollView = it as? NestedScrollView

            bindScrollListeners(true)
        }
        val pager = requireView().findViewById<FlowPager>(R.id.tab_pager)
        // Both lookups may return null; the adapter and tab bar are then left unbound without an
        // error.
        pager?.adapter = adapter
        requireView().findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.let { tabBar ->
            tabBar.getTitleKey = adapter::getTitleKey
            tabBar.setupWithViewPager(pager, false)
        }
    }

    class BackStackEntry : BackStack.Entry(), KParcelable {
        override val isModal: Boolean
            get() = true

        override val fragmentClass: Class<out CollapsingHeadFragment> =
            SettingsFragment::class.java

        /**
         * The same LandscapeLayoutCheck.c check also picks the navigation class and isVisibleOnBack. Keep all three
         * in step.
         */
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                HeadFragment::class.java
            } else {
                // The same a_2.r result also drives computeHeight, so the head class and its
                // height change together.
                mainActivity.resources.let {
                    if (a_2.r(it))
                        LoggedInHeadFragment::class.java
                    else
                        NicknameHeaderFragment::class.java
                }
            }

        /**
         * The scaled height is passed to roundToInt and top is added to the result. At density 2.0 the
         * inputs are 128 (64 * 2) or 300 (150 * 2).
         */
        override fun computeHeight(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int {
            // Worked example at density 1.5 with top 24: 64 * 1.5 = 96, giving 120; or 150 * 1.5 =
            // 225, giving 249. The width and height arguments are not used.
            return (if (a_2.r(mainActivity.resources)) {
                (64 * Density.density).roundToInt()
            } else {
                (150 * Density.density).roundToInt()
            }) + top
        }

        override fun computeWidth(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int {
            // The result comes straight from HeadFragment.clampHeadHeight with the same three
            // values; mainActivity is not used.
            return HeadFragment.clampHeadHeight(width, top, height)
        }

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources"))
                LandscapeCloseNavigationFragment::class.java
            else
                NavigationButtonsFragment::class.java

        override fun getHeadOffset(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int =
            HeadFragment.landscapeInsetTop(width, top, height)

        /**
         * This is the exact negation of the landscape check, so the entry is visible on back only
         * when the other methods choose NicknameHeaderFragment or LoggedInHeadFragment and
         * NavigationButtonsFragment.
         */
        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean =
            !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")

        override fun describeContents() = 0

        // Nothing to write: the entry has no state
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                // Reads nothing, matching writeToParcel, so every restored entry is equal in
                // behaviour to a new one.
                override fun createFromParcel(source: Parcel) = BackStackEntry()

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }

}
