/*
 * Pager adapter that builds one fragment per tab from the tab's class and titles each tab with
 * localized text. It also tells the listener whenever the primary page's view changes.
 */
package app.ui.util

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.sellerex.id.SupercellId

internal class SubPagesAdapter(
    manager: FragmentManager,
    var tabs: List<SubPageTabData>,
    private val onPageChanged: Function1<View?, Unit>
) : FragmentPagerAdapter(manager) {

    private var currentView: View? = null

    override fun getCount() = tabs.size

    /**
     * Each tab must have a fragment class with a public no-argument constructor.
     */
    override fun getItem(position: Int): Fragment = tabs[position].fragmentClass!!.newInstance()

    override fun getPageTitle(position: Int) =
            tabs[position].titleKey?.let { SupercellId.sharedServices.assets.localize(it) }

    /** The localization key of the page's title, which the tab bar shows. */
    fun getTitleKey(position: Int) = tabs[position].titleKey

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        val view = (obj as? Fragment)?.view

        // Report only when the view differs from the last one reported; the view may be null.
        if (view != currentView) {
            currentView = view
            onPageChanged(view)
        }
    }
}
