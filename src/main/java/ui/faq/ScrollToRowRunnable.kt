/*
 * Scrolls a NestedScrollView toward the point where a row's bottom, plus padding, meets the view's
 * bottom edge. It covers the fraction of the distance that LINEAR_OUT gives for the expansion
 * progress.
 */
package ui.faq

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView
import interpolators.Interpolators
import kotlin.math.roundToInt

internal class ScrollToRowRunnable(private val scrollView: NestedScrollView, private val itemRow: View, private val bottomPadding: Int, private val progress: Float) : Runnable {
    override fun run() {
        val r = Rect(0, 0, 0, itemRow.height)
        scrollView.offsetDescendantRectToMyCoords(itemRow, r)

        // Example: row bottom 1500 in scroll coordinates, padding 40, height 1000 gives a target
        // of 540. With scrollY 200 and an interpolated 0.5, it scrolls to 370.
        val targetScrollY = r.bottom + bottomPadding - scrollView.height
        // It only scrolls down; a row that is already visible enough causes no movement.
        if (targetScrollY > scrollView.scrollY) {
            val duration = Interpolators.LINEAR_OUT.getInterpolation(progress)
            val oldScrollY = scrollView.scrollY
            scrollView.scrollTo(0, ((targetScrollY - oldScrollY) * duration + oldScrollY).roundToInt())
        }
    }
}
