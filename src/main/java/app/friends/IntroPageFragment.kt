/*
 * Shows the onboarding intro page, whose continue button disables itself and tells the parent flow
 * to go to the next page. View lookups go through a lazily created id-to-view map, which is
 * cleared when the tab is deselected or the view is destroyed so old views are not returned.
 */
package app.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.view.WidthAdjustingMultilineButton

class IntroPageFragment : OnboardingBaseFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    fun findCachedView(id: Int): View? {
        // The map is created on first use and reused until cleared.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cachedView = cache[id]
        // A stored null is looked up again on the next call, so a view that appears later is still
        // found.
        if (cachedView == null) {
            // Returns null before onCreateView has produced a view or after it is destroyed,
            // without caching anything.
            val root = view ?: return null
            cachedView = root.findViewById<View>(id)
            cache[id] = cachedView
        }
        return cachedView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_onboarding_intro_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(R.id.intro_continue_button) as WidthAdjustingMultilineButton?)?.setOnClickListener {
            (findCachedView(R.id.intro_continue_button) as WidthAdjustingMultilineButton?)?.isEnabled = false
            // The button is disabled first, so further taps are ignored and goToNextPage is called
            // only once.
            getOnboardingFlowFragment()?.goToNextPage()
        }
    }

    override fun onTabDeselected() {
        // Drops views tied to the current view hierarchy; a later findCachedView will look them up
        // again.
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }
}
