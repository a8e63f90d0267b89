/*
 * Passes each RecyclerView scroll to CollapsingHeadFragment.scrollHeader. The offset is estimated
 * again on every event from estimatedScrollY with the rounded collapse distance, and dy is passed
 * as the change while dx is ignored.
 */
package dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.estimatedScrollY
import kotlin.math.roundToInt

class HeaderRecyclerListener(
    private val recycler: RecyclerView,
    private val view: View,
    private val fragment: CollapsingHeadFragment
) : RecyclerView.OnScrollListener()
{
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        CollapsingHeadFragment.scrollHeader(fragment, view, fragment.getCollapseDistance().roundToInt().estimatedScrollY(recycler), dy)
    }
}
