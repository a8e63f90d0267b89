/*
 * Logged-in header fragment that inflates the narrow logged-in layout and caches views found by id
 * until its view is destroyed.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R
import java.util.HashMap

class LoggedInHeadFragment : NicknameHeaderFragment() {
    private var cachedViews: HashMap<Int, View>? = null

    /**
     * The map is created on first use. Before a view exists the method returns null and caches
     * nothing; an id missing from the layout is stored as null and looked up again on the next
     * call.
     */
    override fun getCachedView(viewId: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view = cachedViews!![viewId]
        if (view == null) {
            view = getView() ?: return null
            view = view.findViewById<View>(viewId)
            cachedViews!![viewId] = view
        }
        return view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_logged_in_narrow, container, false)
    }

    override fun clearViewCache() {
        cachedViews?.clear()
    }

    /**
     * Clearing after super.onDestroyView drops every cached view from the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
