/*
 * Navigation header without buttons that inflates the none-navigation layout and keeps no view
 * cache. The base getters return null, so the base's back and close click wiring and its
 * visibility update are skipped.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class NoneNavigationFragment : HeaderFragment() {
    
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_navigation_none, container, false)
    }

    override fun clearViewCache() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
    
}
