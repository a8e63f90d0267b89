package app.ui.util

import androidx.recyclerview.widget.DiffUtil
import androidx.savedstate.d_2

/**
 * DiffUtil callback comparing two ListItem snapshots by position.
 */
class ItemDiffCallback(
    private val oldItems: List<ListItem>,
    private val newItems: List<ListItem>) : DiffUtil.Callback()
{
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * Besides the items themselves, the d_2.m and d_2.l values computed from each list at that
     * position must also be equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].hasSameContents(newItems[newItemPosition]) &&
                    d_2.m(oldItemPosition, oldItems) ==
                    d_2.m(newItemPosition, newItems) &&
                    d_2.l(oldItemPosition, oldItems) ==
                    d_2.l(newItemPosition, newItems)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].isContentSame(newItems[newItemPosition])
    }
}
