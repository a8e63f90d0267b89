/*
 * Scrolls a plain ScrollView down when the focused view's bottom lies below its padded,
 * margin-reduced visible edge.
 */
package app.ui.util

import android.view.View
import android.widget.ScrollView
import display.Density

internal class ScrollToFocusRunnable(
    private val bottomMargin: Int,
    private val focusedView: View,
    private val scrollView: ScrollView,
) : Runnable {
    override fun run() {
        val tmp = IntArray(2)
        focusedView.getLocationInWindow(tmp)
        val focusTop = tmp[1]
        val focusBottom = focusTop + focusedView.height
        scrollView.getLocationInWindow(tmp)
        val visibleTop = tmp[1]
        val visibleBottom =
            visibleTop + scrollView.height - scrollView.paddingBottom - bottomMargin - (4 * Density.scale).toInt()
        // Scrolls by the overshoot alone: focus bottom 900 against visible bottom 842 scrolls 58
        // pixels.
        if (focusBottom > visibleBottom) {
            scrollView.smoothScrollBy(0, focusBottom - visibleBottom)
        }
    }
}
