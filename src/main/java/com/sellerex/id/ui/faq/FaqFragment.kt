/*
 * Builds a collapsing-header FAQ screen from localization keys. onViewCreated scans the cached key
 * set for numbered heading keys under a prefix taken from the fragment arguments, keeps only
 * headings that have a matching description key, and sorts them by number with
 * HeadingOrderComparator. It then inflates one expandable row per heading. Rows that have a link
 * asset get a clickable description wired to a LinkTapAction. The nested BackStackEntry sets how
 * the screen is presented, and its createBodyFragment is the one place shown that supplies the
 * prefix argument; its parcel form stores only the showProfile flag.
 */
package com.sellerex.id.ui.faq

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.util.KParcelable
import com.sellerex.id.view.ExpandableFrameLayout
import com.sellerex.id.view.SubPageTabLayout
import dialogs.CollapsingHeadFragment
import dialogs.LandscapeBackFragment
import dialogs.LoggedInHeadFragment
import dialogs.NavigationBackFragment
import dialogs.NavigationButtonsFragment
import dialogs.NavigationFragment
import dialogs.NicknameHeaderFragment
import dialogs.NotLoggedInHeadFragment
import display.Density
import io.sentry.android.ndk.a_2
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_faq.*
import ui.faq.FaqRowClickListener
import ui.faq.FaqRowExpandAction
import app.asset.setClickableText
import app.asset.setTextKey
import app.ui.util.FaqLinkSpan

internal class FaqFragment : CollapsingHeadFragment() {

    /**
     * Twenty density-independent pixels converted to pixels, which is 40f at a density of 2.0;
     * getCollapseDistance returns it.
     */
    private val headerPadding = 20 * Density.density

    /**
     * The synthetic view properties resolve against the inflated layout, so this, getScrollView
     * and getHeaderView only work after onCreateView has returned a view.
     */
    override fun getFadingViews(): List<View> {
        val l = listOf<View>(
            toolbar_background,
            toolbar_shadow
        )
        return l
    }

    override fun getScrollView(): NestedScrollView {
        return faqScrollView
    }

    override fun getHeaderView(): View {
        return toolbar_wrapper
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_faq, container, false);
        return v;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        TabHelpers.h(view.findViewById<SubPageTabLayout>(R.id.toolbar_tabs), "faq_topics_heading")

        val headerRows: List<Triple<Int, String, String>>
        // Without arguments or this key the prefix is empty, and only keys starting with
        // "_item_heading_" would match.
        val prefix = this.arguments?.getString(FaqItemPrefix) ?: ""

        val localizationManager =
            SupercellId.sharedServices.localizationProvider.storage
        // A non-empty cache wins. Otherwise the headings come from defaultEnglishCache, so the
        // list of rows still follows the English key set.
        var allKeys: Set<String> =
            (if (localizationManager.cache.size > 0) localizationManager.cache else localizationManager.defaultEnglishCache).keys

        // Pair each numbered heading key with its description key, skipping headings without one
        headerRows = allKeys.mapNotNull { key ->
            if (key.startsWith("${prefix}_item_heading_")) {
                // With prefix "faq_topics_v2", the key "faq_topics_v2_item_heading_3" yields 3 and
                // looks for "faq_topics_v2_item_description_3". If that key is absent, the heading
                // is dropped.
                key.substringAfter("${prefix}_item_heading_").toInt()
                    .let { headerRowIndex ->
                        "${prefix}_item_description_${headerRowIndex}"
                            .let { descriptionRowKey ->
                                if (allKeys.contains(descriptionRowKey)) {
                                    Triple(headerRowIndex, key, descriptionRowKey)
                                } else {
                                    null
                                }
                            }
                    }
            } else {
                null
            }
        }.sortedWith(HeadingOrderComparator())

        val container = view.findViewById<LinearLayout>(R.id.faq_content)
        // index is the position after sorting, while i is the number taken from the key. For
        // headings 2 and 5, index is 0 and 1 while i stays 2 and 5, and the link key is built from
        // i.
        headerRows.forEachIndexed { index, (i, headerKey, descriptionKey) ->
            val openLink =
                SupercellId.sharedServices.localizationProvider.getAsset("${prefix}_item_link_${i}")
                    ?.let { url ->
                        LinkTapAction(
                            link = url,
                            fragment = this
                        )
                    }

            // Only the top row hides its separator, so a line is drawn between rows but not above
            // the first.
            val isFirst = index == 0
            val rowView = LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_faq_item, container, false)
            // Inflating with attachToRoot false gives the row the container's layout params;
            // adding it here puts rows in sorted order.
            container.addView(rowView)
            rowView.findViewById<View>(R.id.rowSeparator).visibility =
                if (isFirst) View.GONE else View.VISIBLE
            rowView.findViewById<TextView>(R.id.titleTextView).setTextKey(headerKey, null)

            // LinkMovementMethod is set only on rows that have a link asset, so taps on the
            // FaqLinkSpan inside the description reach its action. Rows without a link show plain
            // localized text.
            if (openLink != null) {
                rowView.findViewById<TextView>(R.id.descriptionTextView).apply {
                    linksClickable = true
                    movementMethod = LinkMovementMethod.getInstance()
                    setClickableText(this, descriptionKey, FaqLinkSpan(openLink))
                }
            } else {
                rowView.findViewById<TextView>(R.id.descriptionTextView)
                    .setTextKey(descriptionKey, null)
            }

            // Falls back to the raw heading key when no asset exists, so the click listener always
            // gets a non-null topic.
            val faqTopic =
                SupercellId.sharedServices.localizationProvider.getAsset(headerKey)
                    ?: headerKey
            rowView.findViewById<LinearLayout>(R.id.titleRow)
                .setOnClickListener(FaqRowClickListener(faqTopic, rowView))
            // Each row gets its own FaqRowExpandAction bound to this fragment and that row's view.
            rowView.findViewById<ExpandableFrameLayout>(R.id.descriptionContainer)
                .onStateChangeListener =
                FaqRowExpandAction(this, rowView)
        }
    }

    override fun onResume() {
        super.onResume()

        // Nothing is tracked for this screen; the analytics service is only accessed
        SupercellId.sharedServices.analytics
    }

    /**
     * The header collapses over the headerPadding distance.
     */
    override fun getCollapseDistance(): Float {
        return headerPadding
    }

    /**
     * Describes how the FAQ screen is placed in the back stack; showProfile, together with the
     * layout checks, picks the head, navigation panel, offset and width.
     */
    data class BackStackEntry(private val showProfile: Boolean) : BackStack.Entry(), KParcelable {

        override val isModal: Boolean = true

        override val fragmentClass: Class<out CollapsingHeadFragment> = FaqFragment::class.java

        /**
         * When LandscapeLayoutCheck.c is true, showProfile chooses between NicknameHeaderFragment
         * and LoggedInHeadFragment; otherwise the head is always NotLoggedInHeadFragment.
         */
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> {
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                if (showProfile) NicknameHeaderFragment::class.java else LoggedInHeadFragment::class.java
            } else NotLoggedInHeadFragment::class.java
        }

        override fun createBodyFragment(mainActivity: MainActivity): CollapsingHeadFragment {
            val fragment = super.createBodyFragment(mainActivity)
            // Reuses any existing Bundle so other arguments survive, and adds the "faq_topics_v2"
            // prefix that onViewCreated reads.
            fragment.arguments = (fragment.arguments ?: Bundle()).apply { putString(FaqItemPrefix, "faq_topics_v2") }
            return fragment
        }

        /**
         * Only entries with showProfile get a nonzero offset.
         */
        override fun getHeadOffset(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int {
            return if (showProfile) {
                NavigationFragment.landscapeInsetTop(width, topInset, bottomInset)
            } else {
                0
            }
        }

        /**
         * False only when LandscapeLayoutCheck.c is true and showProfile is set.
         */
        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            return !LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") || !showProfile
        }

        /**
         * True only when LandscapeLayoutCheck.c is true and showProfile is false, so it is never
         * true together with a false isVisibleOnBack.
         */
        fun showsCloseButton(mainActivity: MainActivity): Boolean {
            return LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") && !showProfile
        }

        /**
         * Branches are tried in order. With showProfile, a true c gives NavigationFragment;
         * otherwise a_2.r decides between LandscapeBackFragment and NavigationBackFragment, so the
         * final else is reached only without showProfile. Without showProfile, a true a_2.q gives
         * the authentication panel and anything else gives NavigationButtonsFragment.
         */
        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources") && showProfile) {
                NavigationFragment::class.java
            } else if (a_2.q(mainActivity.resources) && !showProfile) {
                AuthenticationFragment.NavigationPanelFragment::class.java
            } else if (a_2.r(mainActivity.resources) && showProfile) {
                LandscapeBackFragment::class.java
            } else if (!a_2.r(mainActivity.resources) && showProfile) {
                NavigationBackFragment::class.java
            } else {
                NavigationButtonsFragment::class.java
            }
        }

        /**
         * The height ignores width, bottomInset and showProfile. With a density of 2.0 and a
         * topInset of 48, the result is 176 or 348.
         */
        override fun computeHeight(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int {
            // Before topInset is added, a density of 2.0 passes 128 or 300 to roundToInt.
            return (if (a_2.r(mainActivity.resources)) {
                (64 * Density.density).roundToInt()
            } else {
                (150 * Density.density).roundToInt()
            }) + topInset
        }

        /**
         * With showProfile, the width comes from NavigationFragment.clampHeadHeight; otherwise the
         * base entry's width is used.
         */
        override fun computeWidth(mainActivity: MainActivity, width: Int, topInset: Int, bottomInset: Int): Int {
            return if (showProfile) {
                NavigationFragment.clampHeadHeight(width, topInset, bottomInset)
            } else {
                super.computeWidth(mainActivity, width, topInset, bottomInset)
            }
        }

        /**
         * Only the flag is written, as 1 or 0, and createFromParcel must read exactly this single
         * int back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (showProfile) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(source: Parcel): BackStackEntry {
                    // Any nonzero int restores showProfile as true.
                    return BackStackEntry(source.readInt() != 0)
                }

                override fun newArray(size: Int): Array<BackStackEntry?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Argument key under which BackStackEntry stores the FAQ key prefix.
         */
        const val FaqItemPrefix: String = "faqItemPrefix"
    }
}
