/*
 * Timer task that keeps purchases meant for the running game, drops season passes and excluded
 * ids, and counts what is left per product id. It sends those counts in one purchases
 * notification. Nothing is sent when no purchase passes the filter.
 */
package app.ui.util

import app.id.model.ShopItem
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId
import java.util.TimerTask

internal class PurchaseNotifyTask(private val purchases: List<ShopItem>) : TimerTask() {
    override fun run() {
        var shopItems: List<ShopItem>? = null
        val purchases: List<ShopItem> = this.purchases
        val shopItemsTemp = ArrayList<ShopItem>()
        for (purchase in purchases) {
            val shopItem = purchase
            if (shopItem.applications.contains(SupercellId.getSharedServices().config.game) && shopItem.type != ShopItem.ItemType.SEASON_PASS && !SupercellId.getSharedServices().shopStore.excludedIds.contains(shopItem.id)) {
                shopItemsTemp.add(shopItem)
            }
        }
        if (shopItemsTemp.isNotEmpty())
            shopItems = shopItemsTemp
        if (shopItems != null) {
            // LinkedHashMap keeps first-seen order. Product ids A, B, A give IdShopProduct(A, 2)
            // and then IdShopProduct(B, 1).
            val accumulator = LinkedHashMap<String?, MutableList<ShopItem>?>()
            for (shopItem in shopItems) {
                val key = shopItem.productId
                val value: MutableList<ShopItem> = accumulator[key] ?: ArrayList<ShopItem>().also { accumulator[key] = it }
                value.add(shopItem)
            }
            val collection = ArrayList<IdShopProduct>(accumulator.size)
            for (entry in accumulator.entries) {
                collection.add(IdShopProduct(entry.key as String, entry.value!!.size))
            }
            SupercellId.purchasesReceivedNotification(collection.toTypedArray())
        }
    }
}
