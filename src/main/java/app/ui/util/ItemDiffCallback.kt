/*
 * Supplies DiffUtil with the sizes of two ListItem lists and compares entries by position with
 * isContentSame. Contents count as unchanged only when roundTopCorners and roundBottomCorners also
 * agree for the position in each list, so a corner change alone causes a rebind.
 */
package app.ui.util

import androidx.recyclerview.widget.DiffUtil
import androidx.savedstate.roundBottomCorners
import androidx.savedstate.roundTopCorners

class ItemDiffCallback(
    private val oldItems: List<ListItem>,
    private val newItems: List<ListItem>) : DiffUtil.Callback()
{
    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size

    /**
     * Besides the items themselves, the roundTopCorners and roundBottomCorners values computed from each list at that
     * position must also be equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].isContentSame(newItems[newItemPosition]) &&
                    oldItems.roundTopCorners(oldItemPosition) ==
                    newItems.roundTopCorners(newItemPosition) &&
                    oldItems.roundBottomCorners(oldItemPosition) ==
                    newItems.roundBottomCorners(newItemPosition)
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity uses the same isContentSame test, without the corner checks.
        return oldItems[oldItemPosition].isContentSame(newItems[newItemPosition])
    }
}
