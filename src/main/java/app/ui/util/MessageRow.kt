/*
 * Message list row: every MessageRow counts as the same item; differing keys only mark changed
 * content.
 */
package app.ui.util

import com.sellerex.id.R

data class MessageRow(
    val messageKey: String,
) : ListItem {
    override val layoutId = R.layout.list_item_message

    override fun isSameItem(other: ListItem) = other is MessageRow

    override fun isContentSame(other: ListItem) = other is MessageRow && messageKey == other.messageKey
}
