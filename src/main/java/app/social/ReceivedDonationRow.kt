/*
 * Wraps a shop item as a list item. Identity goes by item id and content by status alone. It
 * reuses the friend-request layout.
 */
package app.social

import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.ui.util.ListItem
import com.sellerex.id.R
import java.util.Date

internal data class ReceivedDonationRow(val shopItem: ShopItem) : ListItem {
    override fun isSameItem(other: ListItem): Boolean =
        other is ReceivedDonationRow && other.shopItem.id == shopItem.id

    override fun isContentSame(other: ListItem): Boolean = other is ReceivedDonationRow
            && other.shopItem.status == shopItem.status

    override val layoutId get() = R.layout.fragment_messages_list_item_friend_request

    /**
     * Any status other than DonationReceived gets a fresh Date() on every call, so its value
     * changes between calls.
     */
    fun getDate() = (shopItem.status as? ShopItemStatus.DonationReceived)?.timestamp ?: Date()
}
