/*
 * Close-only header inflated from the light navigation layout. The button is resolved through an
 * id-to-view map filled on first use and cleared on destroy, so views of an earlier hierarchy are
 * not returned. ENTER scales the button in after 500 ms when a_2.q(resources) is true, otherwise
 * after 300 ms.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.sellerex.id.R
import io.sentry.android.ndk.a_2
import app.ui.util.scaleInDelayed
class LightCloseNavigationFragment : HeaderFragment() {
    
    companion object {
        private val animatedViewIds = setOf(R.id.navigation_close_button)
    }
    
    private var viewCache: HashMap<Int, View?>? = null
    
    override val closeButton: View?
        get() = findCachedView(R.id.navigation_close_button) as ImageButton?

    override fun onShowAnimated(view: View) {
        closeButton?.let { view ->
            view.scaleInDelayed(
                when {
                    a_2.q(resources) -> 500L
                    else -> 300L
                }
            )
        }
    }
    
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_light, container, false)
    }

    /**
     * Returns null without a view; stored nulls fail the check, so misses are searched again on
     * the next call.
     */
    private fun findCachedView(id: Int): View? {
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built before super.onViewCreated; the list is empty if the layout has no close button.
        animatedViews = listOfNotNull<View>(
            closeButton
        )
        super.onViewCreated(view, savedInstanceState)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        // super already clears the cache through this override; this second call keeps it empty.
        super.onDestroyView()
        clearViewCache()
    }
    
}
