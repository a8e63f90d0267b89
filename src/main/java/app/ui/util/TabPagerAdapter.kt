/*
 * Feeds a view pager one fragment per tab, each built through the no-argument constructor of its
 * tab's fragment class. Every tab the pager asks for needs a non-null fragmentClass, or getItem
 * and getItemId throw.
 */
package app.ui.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

class TabPagerAdapter(fm: FragmentManager, var tabs: List<TabData>) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int = tabs.size

    override fun getItem(tabIndex: Int): Fragment = tabs[tabIndex].fragmentClass!!.newInstance()

    /**
     * A fragment moves to the first tab with its class, else the pager drops it. Example: tabs
     * going from [A, B] to [B] move the B fragment to 0.
     */
    override fun getItemPosition(`object`: Any): Int {
        val objClass = `object`.javaClass
        val index = tabs.indexOfFirst { it.fragmentClass == objClass }
        return if (index > -1) index else PagerAdapter.POSITION_NONE
    }

    /**
     * Ids come from the class, so tabs sharing a class share an id.
     */
    override fun getItemId(tabIndex: Int): Long = tabs[tabIndex].fragmentClass!!.hashCode().toLong()
}
