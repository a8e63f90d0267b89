/*
 * Singleton header row that matches only itself, both as an item and as content.
 */
package app.donate

import app.ui.util.ListItem
import com.sellerex.id.R

object HeaderRow : ListItem {
  override val layoutId: Int = R.layout.fragment_donate_list_header

  override fun isSameItem(other: ListItem): Boolean =
    other == HeaderRow

  override fun isContentSame(other: ListItem): Boolean =
    other == HeaderRow
}
