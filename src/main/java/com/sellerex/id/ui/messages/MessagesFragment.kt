/*
 * Shows the inbox as a pager of child pages built from TABS, with a tab bar in the toolbar, inside
 * a collapsing head. Whenever the pages adapter reports a page view, the fragment takes that
 * page's messagesList as the list the head collapses with and rebinds the scroll listeners.
 * getHeaderView and getRecyclerView hand the toolbar container and that list to
 * CollapsingHeadFragment. BackStackEntry picks the head and navigation classes that go with the
 * screen and sizes the head.
 */
package com.sellerex.id.ui.messages

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.FlowPager
import app.social.FriendMessagesFragment
import app.ui.util.SubPageTabData
import app.ui.util.SubPagesAdapter
import com.android.billingclient.api.LandscapeLayoutCheck
import com.sellerex.id.R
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
import display.Density
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt

/**
 * The inbox: received friend requests and donations, one tab page each entry of TABS, under a
 * collapsing head. Pages reach the toolbar through findView.
 */
class MessagesFragment : CollapsingHeadFragment() {
    companion object {
        /**
         * Each entry becomes one page and one tab. The tab title comes from the entry's key
         * through the adapter's getTitleKey.
         */
        val TABS = listOf(SubPageTabData("account_messages_heading", FriendMessagesFragment::class.java))
    }

    /** The shown page's list, which the head collapses with. */
    private var pageList: RecyclerView? = null

    /**
     * Returns null before the view is created and after it is destroyed, since view is null then;
     * getHeaderView inherits that.
     */
    fun findView(id: Int): View? = view?.findViewById(id)

    override fun getHeaderView(): View? = findView(R.id.toolbar_container)

    /**
     * Stays null until the adapter's callback has run for a page, and becomes null again if that
     * page has no messagesList.
     */
    override fun getRecyclerView(): RecyclerView? = pageList

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_messages, container, false)

    /** Marks the head's messages button as the selected one. */
    override fun onStart() {
        super.onStart()
        // Looks in the parent manager for fragments in the R.id.head container and takes the last
        // HeadFragment among them. Nothing happens when the fragment is detached (fragmentManager
        // is null) or when no such head is present.
        fragmentManager?.fragments
            ?.filter { it.id == R.id.head }
            ?.filterIsInstance<HeadFragment>()
            ?.lastOrNull()
            ?.selectTab(-2)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pages are added to childFragmentManager, so they are nested in this fragment. The
        // callback may get a null view; bindScrollListeners(true) runs even then, with pageList
        // null.
        val adapter = SubPagesAdapter(childFragmentManager, TABS) {
            pageList = it?.findViewById(R.id.messagesList)
            bindScrollListeners(true)
        }
        val pager = view.findViewById<FlowPager>(R.id.tab_pager)
        pager.adapter = adapter
        // The tab bar is optional: without it the pager still works, only without tabs.
        view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs)?.let { tabBar ->
            tabBar.getTitleKey = adapter::getTitleKey
            tabBar.setupWithViewPager(pager, false)
        }
    }

    /** Modal like settings, which sits beside it in the head; the entry has no state. */
    class BackStackEntry : BackStack.Entry(), KParcelable {
        override val isModal: Boolean
            get() = true

        override val fragmentClass: Class<out CollapsingHeadFragment> = MessagesFragment::class.java

        /**
         * The checks run in order: when LandscapeLayoutCheck.c holds, HeadFragment wins even if
         * a_2.r also returns true; NicknameHeaderFragment is used only when both fail.
         */
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                HeadFragment::class.java
            } else if (a_2.r(mainActivity.resources)) {
                LoggedInHeadFragment::class.java
            } else {
                NicknameHeaderFragment::class.java
            }

        /**
         * The head is 64 or 150 density units, rounded to pixels, plus top. Example: density 2,
         * a_2.r false, top 24 gives 300 + 24 = 324.
         */
        override fun computeHeight(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int =
            (if (a_2.r(mainActivity.resources)) (64 * Density.density).roundToInt() else (150 * Density.density).roundToInt()) + top

        /**
         * Delegates to HeadFragment.clampHeadHeight with the same three arguments; mainActivity is
         * not used.
         */
        override fun computeWidth(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int =
            HeadFragment.clampHeadHeight(width, top, height)

        /**
         * Uses the same check as getHeadClass, so the close navigation always comes with
         * HeadFragment.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> =
            if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                LandscapeCloseNavigationFragment::class.java
            } else {
                NavigationButtonsFragment::class.java
            }

        override fun getHeadOffset(mainActivity: MainActivity, width: Int, top: Int, height: Int): Int =
            HeadFragment.landscapeInsetTop(width, top, height)

        /**
         * True exactly when getNavigationClass picks NavigationButtonsFragment.
         */
        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean =
            !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")

        override fun describeContents() = 0

        /**
         * Writes nothing, and CREATOR builds a fresh entry; if a field is added, both must write
         * and read it in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel) = BackStackEntry()

                override fun newArray(size: Int) = arrayOfNulls<BackStackEntry>(size)
            }
        }
    }
}
