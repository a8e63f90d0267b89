/*
 * Smooth-scrolls a NestedScrollView so the focused view's bottom sits above the visible bottom
 * edge, using window coordinates.
 */
package app.ui.util

import android.view.View
import androidx.core.widget.NestedScrollView
import display.Density

internal class NestedScrollToFocusRunnable(
    private val focusedView: View,
    private val scrollView: NestedScrollView,
    private val bottomMargin: Int,
) : Runnable {
    override fun run() {
        val tmp = IntArray(2)
        focusedView.getLocationInWindow(tmp)
        val focusTop = tmp[1]
        val focusBottom = focusTop + focusedView.height
        scrollView.getLocationInWindow(tmp)
        val visibleTop = tmp[1]
        // Bottom edge minus padding, bottomMargin and 4 × Density.scale: top 100, height 800,
        // padding 20, margin 30, scale 2 gives 842.
        val visibleBottom =
            visibleTop + scrollView.height - scrollView.paddingBottom - bottomMargin - (4 * Density.scale).toInt()
        if (focusBottom > visibleBottom) {
            scrollView.smoothScrollBy(0, focusBottom - visibleBottom)
        }
    }
}
