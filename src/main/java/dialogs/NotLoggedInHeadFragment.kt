/*
 * Signed-out header fragment that only inflates its layout, keeping the scroll and transition
 * handling it inherits from CollapsingHeadFragment.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

class NotLoggedInHeadFragment : CollapsingHeadFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_head_not_logged_in, container, false)
    }

    /**
     * Nothing is cached here, so there is nothing to clear.
     */
    override fun clearViewCache() {
        // No-op.
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
