/*
 * Passes NestedScrollView scroll changes to CollapsingHeadFragment.scrollHeader.
 */
package dialogs

import android.view.View
import androidx.core.widget.NestedScrollView

class HeaderScrollListener(
    private val view: View,
    private val fragment: CollapsingHeadFragment
) : NestedScrollView.OnScrollChangeListener
{
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, x: Int, oldScrollX: Int, y: Int) {
        // By position in the interface, x gets the new vertical scroll and y the old one, so x - y
        // is the change, e.g. 150 - 120 = 30.
        CollapsingHeadFragment.scrollHeader(fragment, view, x, x - y)
    }
}
