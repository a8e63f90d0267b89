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
     * The defaults return null for every index, so tabs keep whatever title their layout has.
     */
    var getTitleKey: (index: Int) -> String? = EmptyTitleKeyFunction
    var getTitleReplacements: (index: Int) -> Map<String, String>? = EmptyTitleReplacementsFunction

    // Functions

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle)

    /**
     * Each tab gets the custom layout, its title, a replacement click listener and the text and
     * indicator colors for its position.
     */
    override fun b(tab: TabLayout.g_2, position: Int, setSelected: Boolean) {
        super.b(tab, position, setSelected)

        // Initialize the text
        tab.a(R.layout.subpage_tab_button)
        tab.e?.also { tabView ->
            getTitleKey(position)?.also { titleKey ->
                val textView = tabView.findViewById<TextView>(R.id.tab_title)
                // Null replacements are treated as an empty map.
                setTextWithParams(textView, titleKey, getTitleReplacements(position) ?: emptyMap())
            }
        }

        // Use custom implementation of `View.OnClickListener`.
        (tab.h as? View)?.also { tabView ->
            tabView.isSoundEffectsEnabled = false
            // System click sounds are turned off above, so this listener's sound is the only one
            // played.
            tabView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Play the sound if there is a tab to switch to
                    if (tabCount > 1) {
                        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.Sound.TAB_SWITCH)
                    }

                    v.isSelected = true
                }
            })
        }

        // Without a pager, the tab at index 0 is treated as the selected one.
        updateTabTextColor(tab, position == (viewPager?.currentItem ?: DEFAULT_INDEX))
        updateIndicatorColor()
    }

    override fun n(viewPager: ViewPager?, autoRefresh: Boolean) {
        this.viewPager = viewPager
        // The pager is stored first, so the indicator color update below sees it.
        o(viewPager, autoRefresh, false)
        j(tabSelectionListener)
        a(tabSelectionListener)

        updateIndicatorColor()
    }

    fun updateIndicatorColor() {
        val viewPager = viewPager
        if (viewPager != null) {
            val adapter = viewPager.adapter
            // Gray when no pager is attached or e() returns 1. Black otherwise, including a pager
            // with no adapter.
            if (adapter != null && adapter.e() == 1) {
                setSelectedTabIndicatorColor(context.getColor(R.color.gray91))
            } else {
                setSelectedTabIndicatorColor(context.getColor(R.color.black))
            }
        } else {
            setSelectedTabIndicatorColor(context.getColor(R.color.gray91))
        }
    }

    fun updateTabTextColor(tab: TabLayout.g_2, isSelected: Boolean) {
        tab.e?.also { tabView ->
            val textView = tabView.findViewById<TextView>(R.id.tab_title)
            // Selected tabs use black text, all others gray40.
            val textColorResId = if (isSelected) R.color.black else R.color.gray40
            textView.setTextColor(tabView.context.getColor(textColorResId))
        }
    }

    fun detachViewPager() {
        viewPager = null
        super.setupWithViewPager(null)
        // The appended tab goes through the override above, so it gets the custom layout and click
        // handling.
        j(tabSelectionListener)

        // Add a new tab at the end of the current tabs
        h().also { newTab ->
            b(newTab, a_5.size, a_5.isEmpty())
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

    private val tabSelectionListener = object : TabLayout.d_2 {
        // Does nothing. Only b and c change the text color.
        override fun a(tab: TabLayout.g_2?) {
            // n/a
        }

        override fun b(tab: TabLayout.g_2?) {
            tab?.also {
                updateTabTextColor(it, true)
            }
        }

        override fun c(tab: TabLayout.g_2) {
            updateTabTextColor(tab, false)
        }
    }
}
