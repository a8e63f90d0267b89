/*
 * Hosts a paged flow: a ViewPager of body pages built from factories supplied by the subclass,
 * paired with a separate head fragment whose title highlighting and progress bar follow the
 * scroll. As the adapter instantiates each page, it records a weak reference to it. The scroll
 * listener reads those references to ask the visible page for the head index, and falls back to a
 * value derived from the scroll position. The head is found by container id in the same fragment
 * manager as this fragment, so head and body must be attached side by side. BackStackEntry
 * supplies the head class, the head tag and the sheet sizes for flows.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sellerex.id.R
import display.Density
import dialogs.CollapsingHeadFragment
import dialogs.FocusClearingFragment
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.fragment_flow.*
import kotlinx.android.synthetic.main.fragment_flow_head.*
import app.asset.setTextKey
import java.lang.ref.WeakReference

abstract class FlowFragment : CollapsingHeadFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_flow, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, while the view, adapter and listener
        // are still rebuilt by the later callbacks.
        retainInstance = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter = FlowPagerAdapter(childFragmentManager, getFragmentFactories())
        flowPager.adapter = adapter
        flowPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, offsetPixels: Int) {
                // Picks the page the scroll is moving toward: position 2 with offset 0.3 reads
                // entry 3, and offset 0 reads entry 2. A page that was never instantiated or has
                // been collected yields null.
                val currentItemFragmentReference = adapter.pageReferences[position +
                        if (positionOffset == 0f) 0
                        else if (positionOffset > 0) 1
                        else -1
                ]
                // Use the phase reported by the page in view; otherwise derive it from the scroll position.
                val titleResId = currentItemFragmentReference?.get()?.getTitleResId()
                        ?: findHeadFragment()?.let { headFragment ->
                            val unclampedProgress = position + positionOffset
                            // Never below 1, so the clamp range stays valid with one or zero
                            // titles; three titles give 2.
                            val maxIndex = Math.max(1f, headFragment.titleViews.size - 1f)
                            // With clamping, position 1 and offset 0.6 give 0.6, which rounds to
                            // 1, while position 0 and offset 0.4 give -0.6, which fails takeIf and
                            // becomes 0. Without clamping the same -0.6 rounds to -1.
                            val progress = if (headFragment.arguments?.getBoolean("clampPosition") == true) {
                                (unclampedProgress - 1f).takeIf { it >= 0f }?.coerceAtMost(maxIndex) ?: 0f
                            } else {
                                unclampedProgress - 1f
                            }
                            progress.roundToInt()
                        }
                findHeadFragment()?.updateProgress(titleResId ?: 0)
            }

            override fun onPageSelected(position: Int) {
                // Each newly selected page is told to reset, if its reference is still live.
                adapter.pageReferences[position]?.get()?.onReset()
            }
        })
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Resets the head and the first page while the pager shows the first page.
        if (flowPager.currentItem == 0) {
            findHeadFragment()?.updateProgress(0)
            (flowPager.adapter as? FlowPagerAdapter)?.pageReferences?.get(0)?.get()?.onReset()
        }
    }

    override fun onDestroy() {
        // Passing null means no focused view can veto, so the activity is passed on whenever one
        // is attached.
        dismissKeyboard(null)
        super.onDestroy()
    }

    /**
     * Searches the manager that holds this fragment, not childFragmentManager, for the first
     * PhaseHeadFragment placed in R.id.head; returns null when there is no manager or no match.
     */
    fun findHeadFragment(): PhaseHeadFragment? =
            fragmentManager?.fragments
                    ?.filter { it.id == R.id.head }
                    ?.filterIsInstance<PhaseHeadFragment>()
                    ?.firstOrNull()

    fun dismissKeyboard(keepFocus: ((View) -> Boolean)?) {
        val currentFocus = activity?.currentFocus
        // The caller's predicate can cancel the call for the focused view; when nothing has focus,
        // the predicate is not consulted.
        if (currentFocus != null && keepFocus?.invoke(currentFocus) == true) {
            return
        }
        activity?.let { io.sentry.android.ndk.a_2.n(it) }
    }

    abstract fun getFragmentFactories(): Array<() -> FocusClearingFragment>

    open fun goToNextPage() {
        // ViewPager clamps an index past the last page, so on the final page this leaves the pager
        // where it is.
        flowPager?.let { it.currentItem = it.currentItem + 1 }
    }

    /**
     * Pages come from the factories on first request; FragmentPagerAdapter reuses a page already
     * held by the child manager instead of calling getItem again.
     */
    class FlowPagerAdapter(
            fragmentManager: FragmentManager,
            private val fragmentFactories: Array<() -> FocusClearingFragment>
    ) :
            FragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int = fragmentFactories.size
        override fun getItem(position: Int): Fragment = fragmentFactories[position]()
        /**
         * Weak references let pages be collected. Entries are overwritten on each instantiate and
         * never removed here, so every lookup must handle a null referent.
         */
        val pageReferences: MutableMap<Int, WeakReference<FocusClearingFragment>> = mutableMapOf()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The reference is recorded whether the page was just created or reused from the
            // manager, so restored pages are tracked too.
            val page = super.instantiateItem(container, position)
            pageReferences[position] = WeakReference(page as FocusClearingFragment)
            return page
        }
    }

    object PhaseHeadFactory {
        /**
         * A new fragment has no arguments, so a fresh Bundle is made. onCreateView reads the
         * titles back, and the flow's scroll listener reads the flag.
         */
        fun newInstance(name0: String?, name1: String?, name2: String?, clampPosition: Boolean) = PhaseHeadFragment().apply {
            arguments = (arguments ?: Bundle()).apply {
                putString("title0", name0)
                putString("title1", name1)
                putString("title2", name2)
                putBoolean("clampPosition", clampPosition)
            }
        }
    }

    class PhaseHeadFragment : CollapsingHeadFragment() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fragment_flow_head, container, false)
            val (name0, name1, name2) = arguments?.run {
                arrayOf(getString("title0"), getString("title1"), getString("title2"))
            } ?: arrayOf<String?>(null, null, null)
            // Without a third name the middle view is removed, so the remaining two views show
            // name0 and name1, and the second name lands in the view declared as title 2.
            if (name2 == null) {
                view.findViewById<TextView>(R.id.flowProgressTitle1)?.let { titleView1 ->
                    (titleView1.parent as? ViewGroup)?.removeView(titleView1)
                }
            }
            // Views that are not found, including the one just removed, are dropped, so
            // titleViews.size is the number of titles actually shown.
            titleViews = listOfNotNull<TextView>(
                    view.findViewById<TextView>(R.id.flowProgressTitle0),
                    view.findViewById<TextView>(R.id.flowProgressTitle1),
                    view.findViewById<TextView>(R.id.flowProgressTitle2)
            )
            val names = listOf(name0, name1, name2)
            // Names are matched to views by position; a null name leaves that view's text
            // unchanged.
            titleViews.forEachIndexed { index, titleView ->
                names.getOrNull(index)?.let {
                    titleView.setTextKey(it, null)
                }
            }
            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Cleared so that a later updateProgress touches no views from the destroyed layout.
            titleViews = emptyList()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.setOnTouchListener { _, _ ->
                activity?.currentFocus?.clearFocus()
                // Returning false leaves the touch unconsumed, so it still reaches normal handling
                // after focus is cleared.
                return@setOnTouchListener false
            }
        }

        var titleViews = emptyList<TextView>()

        /**
         * With three titles maxIndex is 2: position 1 highlights the middle title, dims the others
         * to 0.5 and sets progress to 0.5. The bar is skipped when the view is absent.
         */
        fun updateProgress(position: Int) {
            val maxIndex = Math.max(1f, titleViews.size - 1f)
            titleViews.forEachIndexed { index: Int, titleView: TextView ->
                titleView.alpha = if (position == index) 1f else 0.5f
            }
            flowProgressBar?.progress = position / maxIndex
        }

        companion object {
            const val defaultIndex = 0
        }
    }

    abstract class BackStackEntry : BackStack.Entry() {
        override fun getHeadClass(mainActivity: MainActivity): Class<out CollapsingHeadFragment> = PhaseHeadFragment::class.java
        /**
         * Joins the body tag and the head class's toString with a dollar sign, so the head tag
         * varies with the body tag.
         */
        override fun getHeadTag(mainActivity: MainActivity): String = "${getBodyTag()}\$${getHeadClass(mainActivity)}"

        override fun computeHeight(
                mainActivity: MainActivity,
                containerHeight: Int,
                contentHeight: Int,
                headerHeight: Int
        ): Int {
            // Example with density 2, container 2000, content 300 and header 200: available is
            // 1500 and the bounds are 140 to 300. The raw 1500 - 820 = 680 is capped to 300, so
            // the method returns 600.
            val availableHeight = (containerHeight - contentHeight - headerHeight).toFloat()
            val density = Density.scale
            val minimumHeight = 70 * density
            val maximumHeight = availableHeight * 0.2f
            var sheetHeight = availableHeight - 410 * density
            if (sheetHeight < minimumHeight) {
                sheetHeight = minimumHeight
            } else if (sheetHeight > maximumHeight) {
                sheetHeight = maximumHeight
            }
            return sheetHeight.roundToInt() + contentHeight
        }

        override fun computeWidth(
                mainActivity: MainActivity,
                containerWidth: Int,
                contentWidth: Int,
                headerWidth: Int
        ): Int {
            val density = Density.scale
            val minimumWidth = 100 * density
            val maximumWidth = 180 * density
            // Example with density 2, container 1200, content 300 and header 0: the raw 1200 - 300
            // - 760 = 140 is raised to the 200 minimum, so the method returns 500.
            var sheetWidth = containerWidth - contentWidth - headerWidth - 380 * density
            if (sheetWidth < minimumWidth) {
                sheetWidth = minimumWidth
            } else if (sheetWidth > maximumWidth) {
                sheetWidth = maximumWidth
            }
            return sheetWidth.roundToInt() + contentWidth
        }
    }
}
