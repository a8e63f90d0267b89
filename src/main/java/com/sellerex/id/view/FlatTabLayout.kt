/*
 * Tab strip bound to a ViewPager whose tabs each get the flat_tab_button view. Titles and icons
 * come from three position-to-key functions that callers replace, and each default returns null,
 * which leaves that part unset. The title key is applied only in addTab, so getTitleKey must be
 * set before the tabs are created. Selection state is drawn by updateTabState: a black title and
 * the getIconKey icon when selected, a gray40 title and the getIconDisabledKey icon otherwise.
 * Taps play the tab-switch sound through the shared sound player.
 */
package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.asset.setImageKey
import app.asset.setTextKey
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import app.sound.SoundPlayer

class FlatTabLayout : TabLayout {

    private val tabSelectionListener = TabSelectionListener()
    private var viewPager: ViewPager? = null

    var getTitleKey: (Int) -> String? = DefaultTitleKeyFunction
    var getIconKey: (Int) -> String? = DefaultIconKeyFunction
    var getIconDisabledKey: (Int) -> String? = DefaultIconDisabledKeyFunction

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun addTab(tab: TabLayout.Tab, position: Int, setSelected: Boolean) {
        super.addTab(tab, position, setSelected)

        tab.setCustomView(R.layout.flat_tab_button)

        val tabView = tab.customView
        if (tabView != null) {
            val titleKey = getTitleKey.invoke(position)
            if (titleKey != null) {
                setTextKey(tabView.findViewById<TextView>(R.id.tab_title), titleKey, null)
            }
        }

        // The system click sound is turned off on the tab view so that only the TAB_SWITCH effect
        // plays on a tap.
        val tabButton = (tab.view as? View)
        if (tabButton != null) {
            tabButton.isSoundEffectsEnabled = false
            tabButton.setOnClickListener(TabSwitchClickListener)
        }

        // This compares against the pager's current item, so a tab added while no pager is set is
        // drawn as unselected.
        updateTabState(tab, setSelected = position == viewPager?.currentItem)
    }

    /**
     * populateOnAttach is ignored; autoRefresh is always true.
     */
    override fun setupWithViewPager(pager: ViewPager?, populateOnAttach: Boolean) {
        // The field is set before super runs, because super populates the tabs through addTab,
        // which reads viewPager to pick the selected tab.
        viewPager = pager
        super.setupWithViewPager(viewPager, true)

        // Removing the listener before adding it keeps repeated setup calls from registering it
        // twice.
        removeOnTabSelectedListener(tabSelectionListener)
        addOnTabSelectedListener(tabSelectionListener)
    }

    fun updateTabState(tab: TabLayout.Tab, setSelected: Boolean) {
        val tabView = tab.customView
        if (tabView != null) {
            tabView.findViewById<TextView>(R.id.tab_title).setTextColor(tabView.context.getColor(if (setSelected) {
                R.color.black
            } else {
                R.color.gray40
            }))

            // The icon key is looked up by the tab's current position, not the position it was
            // added at.
            val iconKey = (if (setSelected) getIconKey else getIconDisabledKey).invoke(tab.position)
            if (iconKey != null) {
                setImageKey(tabView.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon), iconKey, true)
            }
        }
    }

    private object DefaultTitleKeyFunction : (Int) -> String? {
        override fun invoke(position: Int): String? {
            return null
        }
    }

    private object DefaultIconKeyFunction : (Int) -> String? {
        override fun invoke(position: Int): String? {
            return null
        }
    }

    private object DefaultIconDisabledKeyFunction : (Int) -> String? {
        override fun invoke(position: Int): String? {
            return null
        }
    }

    private object TabSwitchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
        }
    }

    /**
     * Reselect and select both start TabHelpers.g(icon, 6) after 20 ms. Select also redraws the tab as selected, and unselect
     * redraws it as unselected.
     */
    private inner class TabSelectionListener : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab?) {
            val icon = tab?.customView?.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)
            if (icon != null) {
                TabHelpers.g(icon, 6).apply {
                    startDelay = 20
                    start()
                }
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                updateTabState(tab, setSelected = true)
            }

            val icon = tab?.customView?.findViewById<EdgeAntialiasingImageView>(R.id.tab_icon)
            if (icon != null) {
                TabHelpers.g(icon, 6).apply {
                    startDelay = 20
                    start()
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            updateTabState(tab, setSelected = false)
        }

    }

}
