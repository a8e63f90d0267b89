/*
 * When invoked, smooth-scrolls the stored RecyclerView with a CenterSnapScroller targeting the
 * spacing value; nothing happens without a layout manager.
 */
package app.ui.util

import androidx.recyclerview.widget.RecyclerView

internal class RecyclerLayoutSetup(
    private val spacing: Int,
    private val recyclerView: RecyclerView
) : (RecyclerView) -> Unit {
    override fun invoke(v: RecyclerView) {
        recyclerView.layoutManager?.startSmoothScroll(CenterSnapScroller(recyclerView.context).apply {
            targetPosition = this@RecyclerLayoutSetup.spacing
        })
    }
}
