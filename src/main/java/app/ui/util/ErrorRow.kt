/*
 * List row that wraps a NormalizedError, uses the error layout, and compares and hashes by that
 * error value.
 */
package app.ui.util

import com.sellerex.id.R
import com.sellerex.id.util.NormalizedError

internal class ErrorRow(
    val error: NormalizedError,
) : ListItem {
    override val layoutId: Int
        get() = R.layout.list_item_error

    /**
     * Any two ErrorRows match as the same item. Only isContentSame tells their errors apart.
     */
    override fun isSameItem(item: ListItem): Boolean {
        return item is ErrorRow
    }

    override fun isContentSame(item: ListItem): Boolean {
        return item is ErrorRow && error == item.error
    }

    override fun toString(): String {
        return "ErrorRow(error=$error)"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is ErrorRow && error == other.error
    }

    override fun hashCode(): Int {
        return error.hashCode()
    }
}
