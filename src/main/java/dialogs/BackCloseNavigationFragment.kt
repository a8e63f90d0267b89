/*
 * Header fragment showing back and close buttons from the light back-navigation layout. Buttons
 * are found by id through a lazily created map that is emptied in onDestroyView, so the getters
 * stay cheap yet never return views of an earlier hierarchy.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R

open class BackCloseNavigationFragment : HeaderFragment() {
    
    companion object {
        private val animatedViewIds = setOf(R.id.navigation_back_button, R.id.navigation_close_button)
    }
    
    private var viewCache: HashMap<Int, View?>? = null

    final override val closeButton: View?
        get() = findCachedView(R.id.navigation_close_button) as ImageButton?

    final override val backButton: View?
        get() = findCachedView(R.id.navigation_back_button) as ImageButton?

    final override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_back_light, container, false)
    }

    /**
     * Returns null when no view exists. A null lookup result is stored too, but it fails the null
     * check, so the next call searches again and only hits are reused.
     */
    fun findCachedView(id: Int): View? {
        val viewCache = viewCache ?: hashMapOf<Int, View?>().also {
            this.viewCache = it
        }

        var view = viewCache[id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Filled before super.onViewCreated so code reached from there already sees the buttons;
        // buttons missing from the layout are dropped.
        animatedViews = listOfNotNull<View>(
                backButton,
                closeButton
        )
        super.onViewCreated(view, savedInstanceState)
    }

    final override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Not final: the synthetic-view plugin overrides it in every subclass (calling super). The base has already cleared it once.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
