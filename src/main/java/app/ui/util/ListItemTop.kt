/*
 * Singleton top entry of a list; both comparisons use plain equality, so only this object matches
 * itself.
 */
package app.ui.util

import androidx.annotation.LayoutRes
import com.sellerex.id.R

object ListItemTop : ListItem {
    override fun isSameItem(other: ListItem): Boolean = this == other
    override fun isContentSame(other: ListItem): Boolean = this == other

    @LayoutRes
    override val layoutId: Int = R.layout.list_item_top
}
