/*
 * Section header row: headers are the same item and have the same content exactly when their
 * titleKeys match.
 */
package app.ui.util

import com.sellerex.id.R

data class SectionHeaderRow(
    val titleKey: String,
) : ListItem {
    override val layoutId = R.layout.list_item_section_header

    override fun isSameItem(other: ListItem) = other is SectionHeaderRow && other.titleKey == titleKey

    override fun isContentSame(other: ListItem) = other is SectionHeaderRow && titleKey == other.titleKey
}
