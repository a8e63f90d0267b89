/*
 * Shows a five-page tutorial as two linked pagers: a text pager the user swipes and an image pager
 * whose scroll position and image scaling follow it. BackStackEntry records whether this is the
 * first page. From that flag and the LandscapeLayoutCheck.c result it chooses the navigation
 * fragment, modality and back visibility, and it parcels the flag as a single int. onViewCreated
 * shows either the logo-and-skip toolbar or the end logo, attaches both adapters and the scroll
 * listener, and sizes the image pager's offscreen limit from the text page count. The two
 * navigation fragments inflate one layout and reveal different views in it.
 */
package com.sellerex.id.ui.tutorial

import analytics.Analytics
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.g_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.savedstate.backStackEntry
import androidx.viewpager.widget.FlowPager
import androidx.viewpager.widget.RtlViewPager
import androidx.viewpager.widget.ViewPager
import app.tutorial.TutorialBaseFragment
import app.tutorial.TutorialContentFragment
import app.tutorial.TutorialCoverFragment
import app.tutorial.TutorialImageFragment
import app.ui.util.afterLaidOut
import com.android.billingclient.api.LandscapeLayoutCheck
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.util.KParcelable
import dialogs.CollapsingHeadFragment
import dialogs.LandscapeBackFragment
import dialogs.NavigationFragment
import dialogs.NoneHeaderFragment
import dialogs.NoneNavigationFragment
import interpolators.Interpolators
import io.sentry.android.ndk.a_2
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.round
import display.Density
import app.util2.AppUtils.nonNullList

/**
 * Body fragment for the tutorial screen. Its layout must contain the pager and indicator ids,
 * because those two lookups use the non-null findViewById form and throw when the view is missing.
 */
internal class TutorialFragment : CollapsingHeadFragment() {

    /**
     * Parcelable back-stack record holding only isFirstPage, so equality and copy from the data
     * class depend on that one flag.
     */
    internal data class BackStackEntry(val isFirstPage: Boolean) : BackStack.Entry(), KParcelable {
        override val fragmentClass: Class<out CollapsingHeadFragment> = TutorialFragment::class.java

        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> = NoneHeaderFragment::class.java

        /**
         * No head area is reserved: this and computeWidth return 0 whatever body or head
         * dimensions are passed.
         */
        override fun computeHeight(mainActivity: MainActivity, bodyViewWidth: Int, bodyViewHeight: Int, headDesiredHeight: Int): Int = 0

        override fun computeWidth(mainActivity: MainActivity, bodyViewWidth: Int, bodyViewHeight: Int, headDesiredHeight: Int): Int = 0

        override fun getNavigationClass(mainActivity: MainActivity): Class<out NavigationFragment> {
            // Four outcomes: the LandscapeLayoutCheck.c result picks the pair, and isFirstPage picks within it.
            return if (LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources")) {
                if (isFirstPage) NoneNavigationFragment::class.java else LandscapeBackFragment::class.java
            } else if (isFirstPage) {
                LogoNavigationFragment::class.java
            } else {
                BackNavigationFragment::class.java
            }
        }

        override fun isVisibleOnBack(mainActivity: MainActivity): Boolean {
            val isLandscapeTablet = LandscapeLayoutCheck.c(mainActivity, "mainActivity", "mainActivity.resources");
            // Hidden on back only when the LandscapeLayoutCheck.c check is true and this is not the first page.
            return !isLandscapeTablet || isFirstPage
        }

        /**
         * Every page after the first is modal; the first page is not.
         */
        override val isModal: Boolean get() = !isFirstPage

        /**
         * Writes isFirstPage as 1 or 0. CREATOR reads it back and treats any non-zero int as true,
         * so both sides must keep this single-int layout.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isFirstPage) 1 else 0);
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel) = BackStackEntry((parcel.readInt() != 0))

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // A null entry falls to the else branch and shows only the end logo; an entry of another
        // type makes this cast throw.
        val backStackEntry = this.backStackEntry as BackStackEntry?;
        if (backStackEntry?.isFirstPage == true) {
            requireView().findViewById<ImageView>(R.id.toolbar_logo)?.visibility = View.VISIBLE;
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.visibility = View.VISIBLE;
            // Tapping skip logs an Intro click event to the shared analytics, then passes the
            // result of a_2.l on this fragment, when not null, to g_2.a.
            requireView().findViewById<Button>(R.id.toolbar_skip_button)?.setOnClickListener {
                Analytics.logEvent(SupercellId.getSharedServices().analytics, "Intro", "click")
                a_2.l(this@TutorialFragment)?.let {
                    g_2.a(it)
                };
            }
        } else {
            requireView().findViewById<ImageView>(R.id.toolbar_logo_end)?.visibility = View.VISIBLE;
        }

        // One adapter instance serves the pager and the indicator, and its pageFactories size
        // later sets the image pager's offscreen limit.
        val textPagerAdapter = TextPagerAdapter(childFragmentManager)
        requireView().findViewById<RtlViewPager>(R.id.pager).adapter = textPagerAdapter;
        // The true argument makes the indicator refresh its tabs when the adapter's content
        // changes.
        requireView().findViewById<TabLayout>(R.id.indicator).setupWithViewPager(requireView().findViewById<RtlViewPager>(R.id.pager), true);

        // Each scroll callback recomputes the image pager's scrollX and the scale and lift of
        // every image, so the image pager moves only as the text pager reports scrolling.
        requireView().findViewById<RtlViewPager>(R.id.pager)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                this@TutorialFragment.view?.findViewById<FlowPager>(R.id.imagePager)?.apply {
                    // Lift in pixels of an image fully away from centre: -20 scaled by
                    // Density.scale.
                    val dy = -20f * Density.scale
                    // Scroll position in pages, mirrored for right-to-left layouts
                    val pagePosition = (positionOffset + position) * (if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1)
                    // Example: position 1 with offset 0.25 in LTR gives pagePosition 1.25, nearest
                    // page 1, proportion 0.5, scale 0.85 and half of dy as lift. At offset 0.5,
                    // round maps halves to the even neighbour, and either neighbour gives
                    // proportion 1 and scale 0.7. That equals the off-page value, so nothing jumps
                    // when the nearest page changes.
                    val nearestPage = round(pagePosition)
                    val clampedProportion = abs(pagePosition - nearestPage) / 0.5f
                    val scale = 1 - 0.3f * clampedProportion
                    // scrollX moves one image-pager width per text page. In RTL, pagePosition and
                    // therefore scrollX are negative.
                    scrollX = (width * pagePosition).toInt();
                    for (i in 0 until childCount) {
                        val view = getChildAt(i)

                        // abs undoes the RTL sign, so the index is never negative. Only the child
                        // at that index follows the live proportion; every other child stays at
                        // scale 0.7 with the full lift.
                        if (i == abs(nearestPage.toInt())) {
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                scaleX = scale
                            }
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                scaleY = scale
                            }
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                translationY = clampedProportion * dy;
                            }
                        } else {
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                scaleX = 0.7f
                            }
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                scaleY = 0.7f
                            }
                            view.findViewById<ImageView>(R.id.image)?.apply {
                                translationY = dy;
                            }
                        }
                    }
                }

            }
        })
        // With five text pages the limit is 4, so from any position all five image pages stay
        // loaded and are there for the listener to scale. max keeps the limit at least 1 when the
        // adapter has one page or none.
        requireView().findViewById<FlowPager>(R.id.imagePager)?.apply {
            offscreenPageLimit = max(1, textPagerAdapter.pageFactories.size - 1)
        }

        // Image pages are child fragments as well. Their order must match the text pages, because
        // the scroll listener drives the image pager from the text pager's position.
        requireView().findViewById<FlowPager>(R.id.imagePager)?.adapter = ImagePagerAdapter(childFragmentManager)
    }

    /**
     * FragmentPagerAdapter calls getItem only when the manager has no fragment for that position
     * yet, and each factory builds a new fragment on every call.
     */
    class TextPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Array order is page order. Entries 1 to 4 name the same image files as entries 1 to 4 of
         * ImagePagerAdapter, and their last argument is the analytics label Intro 2 to Intro 5.
         */
        val pageFactories: Array<() -> TutorialBaseFragment> = arrayOf(
            {
                // The cover page is built without factory arguments, so its analytics label Intro
                // 1 is set on its arguments here.
                val fragment = TutorialCoverFragment()
                // Falls back to a new Bundle when the fragment has no arguments, then adds the analytics
                // label.
                val args = fragment.arguments ?: Bundle()
                args.putString("analyticsLabel", "Intro 1")
                fragment.arguments = args

                fragment;
            },
            {
                TutorialContentFragment.newInstance("tutorial_2.png", "tutorial_title_page_1", "tutorial_content_page_1", "tutorial_action_btn_page_1", "Intro 2")
            },
            {
                TutorialContentFragment.newInstance("tutorial_3.png", "tutorial_title_page_2", "tutorial_content_page_2", "tutorial_action_btn_page_2", "Intro 3")
            },
            {
                TutorialContentFragment.newInstance("tutorial_4.png", "tutorial_title_page_3", "tutorial_content_page_3", "tutorial_action_btn_page_3", "Intro 4")
            },
            {
                TutorialContentFragment.newInstance("tutorial_5.png", "tutorial_title_page_4", "tutorial_content_page_4", "tutorial_action_btn_page_4", "Intro 5")
            }
        );

        override fun getCount(): Int {
            return pageFactories.size;
        }

        override fun getItem(pos: Int): Fragment {
            // pos must be below getCount(), otherwise indexing the array throws.
            return pageFactories[pos].invoke();
        }
    }

    class ImagePagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        /**
         * Five images, one per text page. getItem has the same index bound as
         * TextPagerAdapter.getItem.
         */
        val imageFactories: Array<() -> TutorialImageFragment> = arrayOf(
                {
                    TutorialImageFragment.newInstance("tutorial_1.png");
                },
                {
                    TutorialImageFragment.newInstance("tutorial_2.png");
                },
                {
                    TutorialImageFragment.newInstance("tutorial_3.png");
                },
                {
                    TutorialImageFragment.newInstance("tutorial_4.png");
                },
                {
                    TutorialImageFragment.newInstance("tutorial_5.png");
                }
        );

        override fun getCount(): Int {
            return imageFactories.size;
        }

        override fun getItem(pos: Int): Fragment {
            return imageFactories[pos].invoke();
        }
    }

    /**
     * Navigation for pages after the first when the LandscapeLayoutCheck.c check is false: reveals
     * back and close buttons in the shared tutorial navigation layout.
     */
    class BackNavigationFragment : NavigationFragment() {
        companion object {
            init {
                setOf(
                        R.id.navigation_back_button,
                        R.id.navigation_close_button
                );
            }
        }

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        /**
         * Looked up on every access, so it is null before the view exists and after it is
         * destroyed.
         */
        override val backButton: View? get() {
            return view?.findViewById<ImageButton>(R.id.navigation_back_button)
        }

        override val closeButton: View? get() {
            return view?.findViewById<ImageButton>(R.id.navigation_close_button)
        }

        /**
         * Both buttons are made visible, and animatedViews is assigned together with the divider,
         * before super.onViewCreated runs.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            backButton?.visibility = View.VISIBLE
            closeButton?.visibility = View.VISIBLE

            animatedViews = nonNullList(backButton, closeButton,
                    requireView().findViewById<View>(R.id.navigation_divider));
            super.onViewCreated(view, savedInstanceState)
        }
    }

    /**
     * Navigation for the first page when the LandscapeLayoutCheck.c check is false: reveals the
     * logo and a skip button in the same layout BackNavigationFragment inflates.
     */
    class LogoNavigationFragment : NavigationFragment() {
        companion object {
            init {
                setOf(R.id.navigation_logo);
            }
        }

        override fun onCreateView(
                inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_tutorial_navigation, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            requireView().findViewById<ImageView>(R.id.navigation_logo)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.skip_button)?.visibility = View.VISIBLE
            // Same skip handling as the toolbar button in TutorialFragment.onViewCreated: log the
            // Intro click event, then make the a_2.l and g_2.a calls.
            requireView().findViewById<Button>(R.id.skip_button)?.setOnClickListener {
                Analytics.logEvent(SupercellId.getSharedServices().analytics, "Intro", "click")
                a_2.l(this@LogoNavigationFragment)?.let {
                    g_2.a(it)
                };
            }

            animatedViews = nonNullList(
                    requireView().findViewById<ImageView>(R.id.navigation_logo),
                    requireView().findViewById<Button>(R.id.skip_button),
                    requireView().findViewById<View>(R.id.navigation_divider))
            super.onViewCreated(view, savedInstanceState)
        }

        /**
         * Fades in the same three views listed in animatedViews. They are read from this.view, not
         * from the view argument.
         */
        override fun onShowAnimated(view: View) {
            for (child in nonNullList<View>(
                    this.view?.findViewById<ImageView>(R.id.navigation_logo),
                    this.view?.findViewById<Button>(R.id.skip_button),
                    this.view?.findViewById<View>(R.id.navigation_divider))) {
                // Hidden first so nothing shows before layout. After layout it fades in over 300
                // ms, following a 300 ms delay. A fragment no longer added leaves it at alpha 0.
                child.alpha = 0f;
                child.afterLaidOut {
                    if (isAdded) {
                        child.animate()
                            .alpha(1f)
                            .setStartDelay(300)
                            .setDuration(300)
                            .setInterpolator(Interpolators.LINEAR)
                            .start();
                    }
                }
            }
        }
    }
}
