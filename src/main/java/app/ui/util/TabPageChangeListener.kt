/*
 * Page-change listener that remembers the pager's latest scroll state and, on each selection,
 * passes the tab views, tab data fetched anew from tabProvider, and the position to TabHelpers.
 */
package app.ui.util

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.sound.SoundPlayer
import com.google.android.play.core.assetpacks.TabHelpers
import com.sellerex.id.SupercellId

internal class TabPageChangeListener(
    private val context: Context,
    private val tabs: List<View>,
    private val tabProvider: () -> List<TabData>
) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * Starts idle, so selections before any scroll-state change take the silent path with false.
     */
    private var scrollState = ViewPager.SCROLL_STATE_IDLE

    /**
     * Only a selection made while the pager is settling plays the tab-switch sound and
     * passes true. Other selections pass false.
     */
    override fun onPageSelected(position: Int) {
        if (scrollState != ViewPager.SCROLL_STATE_SETTLING) {
            TabHelpers.k(context, tabs, tabProvider(), position, false)
        } else {
            SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.TAB_SWITCH)
            TabHelpers.k(context, tabs, tabProvider(), position, true)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Kept for onPageSelected, which compares it against SETTLING.
        scrollState = state
    }
}
