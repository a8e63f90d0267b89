package dialogs

import android.view.View
import androidx.core.widget.NestedScrollView

class HeaderScrollListener(
    private val view: View,
    private val fragment: CollapsingHeadFragment
) : NestedScrollView.b_2
{
    // Passes x as the offset and x - y as dy to scrollHeader.
    override fun a(v: NestedScrollView, x: Int, y: Int) {
        CollapsingHeadFragment.scrollHeader(fragment, view, x, x - y)
    }
}
