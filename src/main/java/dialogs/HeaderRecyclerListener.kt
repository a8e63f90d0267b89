package dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.d_2
import com.android.billingclient.api.a0_2

class HeaderRecyclerListener(
    private val recycler: RecyclerView,
    private val view: View,
    private val fragment: CollapsingHeadFragment
) : RecyclerView.q_2()
{
    /**
     * The offset is recomputed on every event from the recycler and getCollapseDistance(), paired
     * with the reported dy.
     */
    override fun b(recyclerView: RecyclerView, dx: Int, dy: Int) {
        CollapsingHeadFragment.scrollHeader(fragment, view, d_2.g(a0_2.h(fragment.getCollapseDistance()), recycler), dy)
    }
}
