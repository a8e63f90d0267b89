/*
 * Groups a flat list of shop items into separate lists by their status: idle or owned items,
 * donations sent, donations received and claims in progress. JSON input is first turned into items
 * by ShopItem's parser.
 */
package app.id.model

import org.json.JSONArray

data class ShopInventory(
    val inventory: List<ShopItem>,
    val donationsSent: List<ShopItem>,
    val donationsReceived: List<ShopItem>,
    val claimsInProgress: List<ShopItem>,
) {

    init {
        // Combined list of all items; the result is not kept
        inventory + donationsSent + donationsReceived + claimsInProgress
    }

    /**
     * Each item goes into at most one list, chosen by its status; for example, an Idle item and an
     * Owned item both go to inventory, while a DonationSent item goes only to donationsSent.
     */
    constructor(inventory: List<ShopItem>) : this(
        inventory.filter { it.status == ShopItemStatus.IdleStatus || it.status == ShopItemStatus.OwnedStatus },
        inventory.filter { it.status is ShopItemStatus.DonationSent },
        inventory.filter { it.status is ShopItemStatus.DonationReceived },
        inventory.filter { it.status is ShopItemStatus.ClaimInProgress }
    )

    override fun toString(): String =
        "IdShopItems(inventory=$inventory, donationsSent=$donationsSent, donationsReceived=$donationsReceived, claimsInProgress=$claimsInProgress)"

    companion object {
        /**
         * Entries that fail to parse are dropped before grouping.
         */
        fun parse(array: JSONArray) = ShopInventory(ShopItem.ShopItemParser.parseList(array))
    }

}
