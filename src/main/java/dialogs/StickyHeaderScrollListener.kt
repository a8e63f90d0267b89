/*
 * Keeps a fixed section header over a region list in step with scrolling. On each scroll it finds
 * the section of the first visible row, shows that section's title, and pushes the header up when
 * the next section's header row slides into it. The lastPosition reference is shared across calls,
 * so the title is reset only when the section changes.
 */
package dialogs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

class StickyHeaderScrollListener(
    private val header: TextView,
    private val adapter: RegionListDialogFragment.RegionListAdapter,
    private val lastPosition: Ref.IntRef
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        recyclerView.getChildAt(0)?.let { child0 ->
            val holder = recyclerView.getChildViewHolder(child0)
            var pos = holder?.adapterPosition ?: -1
            // Otherwise the loop walks back to the nearest row of view type 0, which is a section
            // header; with types [0,1,1,0,1,1] and first visible position 5, it stops at 3.
            if (pos == -1) {
                header.visibility = View.INVISIBLE
            } else {
                // Walk back to the section header of the first visible item
                while (adapter.getItemViewType(pos) != 0) {
                    // Rows of view type 0 are section headers; reaching below 0 means
                    // no header precedes.
                    pos--
                    if (pos < 0) {
                        pos = -1
                        break
                    }
                }

                if (pos < 0) {
                    header.visibility = View.INVISIBLE
                } else {
                    // lastPosition persists between scroll events, so the text is set only when
                    // the section changes.
                    if (pos != lastPosition.element) {
                        lastPosition.element = pos
                        header.text = (adapter.getItem(pos) as? RegionListDialogFragment.RegionListItem.RegionHeaderItem)?.title
                    }

                    val headerBottom = header.bottom
                    val headerHeight = header.height
                    var next: View? = null

                    val itemCount = recyclerView.childCount

                    for (i in 0..itemCount - 1) {
                        val child = recyclerView.getChildAt(i)
                        val childHolder = recyclerView.getChildViewHolder(child)
                        val childPos = childHolder?.adapterPosition ?: -1
                        if (adapter.getItemViewType(childPos) == 0) {


                            // For a row below the list top, bottom minus height is its top, so
                            // this measures the row as if it were headerHeight tall: top 30 with
                            // headerHeight 40 gives 70.
                            val childBottom = if (child.top > 0) {
                                child.bottom + headerHeight - child.height
                            } else {
                                child.bottom
                            }

                            // A header row overlaps when it reaches below the fixed header's
                            // bottom while its top is at or above that bottom.
                            if (childBottom > headerBottom) {
                                if (child.top <= headerBottom) {
                                    // This header item overlaps the fixed header

                                    next = child
                                    break
                                }
                            }
                        }
                    }

                    if (next == null) {
                        header.visibility = View.VISIBLE
                        // There is nothing overlapping the fixed header, reset the header to be fully visible
                        header.translationY = 0f
                    } else {
                        if ((recyclerView.getChildViewHolder(next)?.adapterPosition ?: -1) == pos) {
                            // The overlapping item is the header already shown.
                            // Hide the fixed header in this case.
                            header.visibility = View.INVISIBLE

                        } else {
                            // Something is overlapping the fixed header
                            header.visibility = View.VISIBLE
                            // Row top 30 and headerHeight 40 give translationY -10, so the fixed
                            // header slides up as the next section arrives.
                            header.translationY = (next!!.top - headerHeight).toFloat()
                        }
                    }

                }
            }
        } ?: run {
            // With no visible rows there is no section to label.
            header.visibility = View.INVISIBLE

        }
    }
}
