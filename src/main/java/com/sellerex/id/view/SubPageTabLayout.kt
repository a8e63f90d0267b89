/*
 * Tab strip tied to an optional ViewPager that gives every tab a custom layout with a localized
 * title and shows which tab is selected. Selected text is black and other text is gray; the
 * indicator is gray when there is nothing to switch between. Titles come from the getTitleKey and
 * getTitleReplacements lambdas at the moment a tab is added, so those lambdas must be set before
 * tabs are added. setupWithViewPager records the pager and attaches one shared listener that
 * recolors text on selection. detachViewPager clears both and appends one new tab.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.asset.setTextWithParams
import com.google.android.material.tabs.TabLayout
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import app.sound.SoundPlayer

class SubPageTabLayout : TabLayout {

    // Constants

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    // Properties

    var viewPager: ViewPager? = null

    /**
     * Both default to lambdas that return null. A null key leaves the tab's title text unset, and
     * null replacements are passed on as an empty map.
     */
    var getTitleKey: (index: Int) -> String? = EmptyTitleKeyFunction
    var getTitleReplacements: (index: Int) -> Map<String, String>? = EmptyTitleReplacementsFunction

    // Functions

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle)

    override fun addTab(tab: TabLayout.Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        // Initialize the text
        tab.setCustomView(R.layout.subpage_tab_button)
        // The title is looked up by the insertion position, so the key lambdas must be indexed the
        // same way the tabs are added.
        tab.customView?.also { tabView ->
            getTitleKey(position)?.also { titleKey ->
                val textView = tabView.findViewById<TextView>(R.id.tab_title)
                setTextWithParams(textView, titleKey, getTitleReplacements(position) ?: emptyMap())
            }
        }

        // Use custom implementation of `View.OnClickListener`.
        (tab.view as? View)?.also { tabView ->
            tabView.isSoundEffectsEnabled = false
            // This replaces any click listener already on the tab view. System click sounds are
            // turned off just above, so only this tab-switch effect can play.
            tabView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Play the sound if there is a tab to switch to
                    if (tabCount > 1) {
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
                    }

                    v.isSelected = true
                }
            })
        }

        // With no pager, index 0 counts as selected. For example, adding tabs at positions 0 and 1
        // with no pager makes the first title black and the second gray.
        updateTabTextColor(tab, position == (viewPager?.currentItem ?: DEFAULT_INDEX))
        updateIndicatorColor()
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        this.viewPager = viewPager
        super.setupWithViewPager(viewPager, autoRefresh)
        // Removing the listener before adding it keeps repeated setup calls from registering it
        // twice.
        removeOnTabSelectedListener(tabSelectionListener)
        addOnTabSelectedListener(tabSelectionListener)

        updateIndicatorColor()
    }

    fun updateIndicatorColor() {
        val viewPager = viewPager
        if (viewPager != null) {
            val adapter = viewPager.adapter
            // Gray when no pager is attached or its adapter has one page. Black otherwise, including a pager
            // with no adapter.
            if (adapter != null && adapter.count == 1) {
                setSelectedTabIndicatorColor(context.getColor(R.color.gray91))
            } else {
                setSelectedTabIndicatorColor(context.getColor(R.color.black))
            }
        } else {
            setSelectedTabIndicatorColor(context.getColor(R.color.gray91))
        }
    }

    fun updateTabTextColor(tab: TabLayout.Tab, isSelected: Boolean) {
        tab.customView?.also { tabView ->
            val textView = tabView.findViewById<TextView>(R.id.tab_title)
            val textColorResId = if (isSelected) R.color.black else R.color.gray40
            textView.setTextColor(tabView.context.getColor(textColorResId))
        }
    }

    /**
     * After this runs, the text-color listener is gone, so later selections no longer recolor
     * titles. The appended tab goes through addTab above and is selected only when the strip was
     * empty.
     */
    fun detachViewPager() {
        viewPager = null
        super.setupWithViewPager(null)
        removeOnTabSelectedListener(tabSelectionListener)

        // Add a new tab at the end of the current tabs
        newTab().also { newTab ->
            addTab(newTab, tabCount, tabCount == 0)
        }
    }

    // Object declaration

    private object EmptyTitleKeyFunction : (Int) -> String? {
        override fun invoke(index: Int): String? {
            return null
        }
    }

    private object EmptyTitleReplacementsFunction : (Int) -> Map<String, String>? {
        override fun invoke(index: Int): Map<String, String>? {
            return null
        }
    }

    // Tab selection listener

    private val tabSelectionListener = object : TabLayout.OnTabSelectedListener {
        // Does nothing. Only onTabSelected and onTabUnselected change the text color.
        override fun onTabReselected(tab: TabLayout.Tab?) {
            // n/a
        }

        // A null tab is ignored.
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.also {
                updateTabTextColor(it, true)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            updateTabTextColor(tab, false)
        }
    }
}
