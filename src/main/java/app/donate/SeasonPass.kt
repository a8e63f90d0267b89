/*
 * Answers season-pass questions for one game from ShopData, taking into account both the shop item
 * lists and donations still in progress.
 */
package app.donate

import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.profile2.ShopData
import app.ui.util.DividerRow

internal val EMPTY = DividerRow(null)

internal fun hasSeasonPass(shopData: ShopData, game: String, scid: String): Boolean {
    val seasonPass = ShopItem.ItemType.SEASON_PASS
    val inventorySeasonPass = shopData
        .shopItems
        .leftValue()
        ?.donationsSent
        ?.firstOrNull { donation ->
            donation.applications.contains(game) && donation.type == seasonPass && (donation.status as? ShopItemStatus.DonationSent)?.toScid == scid
        }
    // True if a sent donation to scid exists or one is still pending for it; with no left value,
    // only the pending list decides.
    return inventorySeasonPass != null || shopData.donateInProgress.any { it.game == game && it.type == seasonPass && it.scid == scid }
}

internal fun countSeasonPasses(shopData: ShopData, game: String): Int {
    val seasonPass = ShopItem.ItemType.SEASON_PASS
  // Idle passes minus pending donations, so 3 idle and 1 pending give 2; a missing inventory gives
  // 0.
  return shopData.shopItems.leftValue()?.inventory?.let { items ->
      items.count { it.applications.contains(game) && it.type == seasonPass && it.status == ShopItemStatus.IdleStatus } - shopData.donateInProgress.count { it.game == game && it.type == seasonPass }
    } ?: 0
}
