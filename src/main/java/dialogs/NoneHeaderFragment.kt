/*
 * Empty head fragment that only inflates the none-head layout. It keeps no view cache, so
 * clearViewCache does nothing and onDestroyView just defers to the base.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class NoneHeaderFragment : CollapsingHeadFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_head_none, container, false)
    }

    override fun clearViewCache() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
