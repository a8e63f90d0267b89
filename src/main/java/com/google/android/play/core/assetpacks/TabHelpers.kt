package com.google.android.play.core.assetpacks

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.asset.setImageKey
import app.asset.setTextKey
import app.ui.util.TabData
import app.ui.util.TabPageChangeListener
import com.sellerex.id.R
import com.sellerex.id.view.EdgeAntialiasingImageView
import com.sellerex.id.view.SubPageTabLayout
import interpolators.Interpolators

/** Tab helpers of the app that the obfuscator placed here. */
object TabHelpers {
    /**
     * Shows one tab on [tabLayout], titled by the localized [titleKey] with [replacements] filled
     * in; the layout is detached from any pager first.
     */
    @JvmStatic fun h(tabLayout: SubPageTabLayout?, titleKey: String, vararg replacements: Pair<String, String>) {
        if (tabLayout == null) return
        tabLayout.getTitleKey = { titleKey }
        tabLayout.getTitleReplacements = { replacements.toMap() }
        tabLayout.detachViewPager()
    }

    /** A wobble of [icon] that swings [swings] times, each smaller than the last, and ends upright; not started. */
    @JvmStatic fun g(icon: View, swings: Int): Animator {
        val angles = FloatArray(swings + 1) { i -> if (i == swings) 0f else 12f * (swings - i) / swings * (if (i % 2 == 0) 1 else -1) }
        return ObjectAnimator.ofFloat(icon, View.ROTATION, *angles).apply {
            duration = 50L * (swings + 1)
            interpolator = Interpolators.LINEAR
        }
    }

    /** Wobbles the icons of a tab that was tapped again. */
    @JvmStatic fun j(vararg icons: View?) {
        icons.filterNotNull().forEach { icon ->
            g(icon, 6).apply {
                startDelay = 20
                start()
            }
        }
    }

    /** Titles the tab views from [tabs] in order; a tab view with no tab behind it is hidden. */
    @JvmStatic fun m(context: Context?, tabViews: List<View>, tabs: List<TabData>) {
        tabViews.forEachIndexed { index, tabView ->
            val tab = tabs.getOrNull(index)
            tabView.visibility = if (tab != null) View.VISIBLE else View.GONE
            tab?.title?.let { tabView.findViewById<TextView>(R.id.tab_title)?.setTextKey(it) }
        }
    }

    /**
     * Taps on a tab view call [onTabClicked] with the view and its index; with a [pager], the tab
     * views follow its page, and without one they stop following the pager they had.
     */
    @JvmStatic fun i(context: Context?, tabViews: List<View>, tabProvider: () -> List<TabData>, pager: ViewPager?, onTabClicked: (View, Int) -> Unit) {
        tabViews.forEachIndexed { index, tabView ->
            tabView.setOnClickListener { onTabClicked(it, index) }
        }
        // The first tab view keeps, under the tab_pager key, the pager it follows and the listener.
        val first = tabViews.firstOrNull() ?: return
        (first.getTag(R.id.tab_pager) as? Pair<*, *>)?.let { (oldPager, listener) ->
            (oldPager as ViewPager).removeOnPageChangeListener(listener as ViewPager.OnPageChangeListener)
        }
        first.setTag(R.id.tab_pager, null)
        if (context != null && pager != null) {
            val listener = TabPageChangeListener(context, tabViews, tabProvider)
            pager.addOnPageChangeListener(listener)
            first.setTag(R.id.tab_pager, pager to listener)
        }
    }

    /**
     * Marks the tab view at [selected] as selected with its own icons and the others with their
     * disabled icons; [animate] wobbles the selected tab's icons.
     */
    @JvmStatic fun k(context: Context?, tabViews: List<View>, tabs: List<TabData>, selected: Int, animate: Boolean) {
        tabViews.forEachIndexed { index, tabView ->
            val tab = tabs.getOrNull(index) ?: return@forEachIndexed
            val isSelected = index == selected
            tabView.isSelected = isSelected
            val left = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_left)
            val right = tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon_right)
            (if (isSelected) tab.leftIcon else tab.leftIconDisabled)?.let { left?.setImageKey(it) }
            (if (isSelected) tab.rightIcon else tab.rightIconDisabled)?.let { right?.setImageKey(it) }
            if (isSelected && animate) j(left, right)
        }
    }
}
