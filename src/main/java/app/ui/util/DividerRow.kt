/*
 * A list row showing the divider layout. Any two rows with the same layout id count as the same
 * item, and their content always counts as equal.
 */
package app.ui.util

import com.sellerex.id.R

data class DividerRow(override val layoutId: Int = R.layout.list_item_divider): ListItem {
    /** The plain divider; callers pass no header. */
    constructor(header: String?) : this()


    override fun isSameItem(other: ListItem): Boolean {
        return other.layoutId == layoutId
    }

    override fun isContentSame(other: ListItem): Boolean {
        return true
    }

}
