/*
 * Progress callback for an FAQ row. It turns the row's arrow with the progress and, only while
 * expanding, posts a scroll that brings the row into view.
 */
package ui.faq

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import com.sellerex.id.R
import com.sellerex.id.ui.faq.FaqFragment
import com.sellerex.id.view.ExpandableFrameLayout

internal class FaqRowExpandAction(private val fragment: FaqFragment, private val itemRow: View)
    : (Float, ExpandableFrameLayout.State) -> Unit {
    override fun invoke(progress: Float, state: ExpandableFrameLayout.State) {
        val direction = if (itemRow.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
        // In LTR, progress 0 gives 90° and progress 1 gives -90°. In RTL, direction is -1, so
        // progress 1 gives 270°.
        itemRow.findViewById<ImageView>(R.id.titleArrow).rotation = 90f - 180f * direction * progress

        if (state == ExpandableFrameLayout.State.EXPANDING) {
            val scrollView = fragment.requireView().findViewById<NestedScrollView>(R.id.faqScrollView)
            // The scroll is posted to run later on the UI thread, not inside this callback. The
            // container's bottom padding is passed along so the row's bottom can clear it.
            scrollView.post(ScrollToRowRunnable(scrollView, itemRow, fragment.requireView().findViewById<FrameLayout>(R.id.faqContainer).paddingBottom, progress))
        }
    }
}
