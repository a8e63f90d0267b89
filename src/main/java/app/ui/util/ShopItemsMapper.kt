/*
 * Filters the shop data to the current game and publishes three lists: inventory counted per
 * product, received donations and claims in progress. It then sets the donations count in the
 * badge store. Missing shop data at any level yields empty lists and a count of 0.
 */
package app.ui.util

import app.id.model.ShopItemStatus
import app.profile2.NotificationBadgeStore
import app.profile2.ShopData
import com.sellerex.id.IdConfiguration
import com.sellerex.id.IdShopClaimInProgress
import com.sellerex.id.IdShopDonation
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId

internal class ShopItemsMapper(
    private val configuration: IdConfiguration,
    private val shopState: NotificationBadgeStore
) : (ShopData?) -> Unit {
    override fun invoke(shopData: ShopData?) {
        val shopItems = shopData?.shopItems?.leftValue()

        // Groups this game's inventory by product id, so three items of product X become one
        // product X with count 3.
        val shopItemsStore = shopItems?.inventory
            ?.filter { it.applications.contains(configuration.game) }
            ?.groupBy { it.productId }
            ?.map { IdShopProduct(it.key, it.value.size) }
            ?: emptyList()

        // Entries whose status is not DonationReceived are skipped, because the donor fields come
        // only from that status.
        val donations = shopItems?.donationsReceived
            ?.filter { it.applications.contains(configuration.game) }
            ?.mapNotNull {
                (it.status as? ShopItemStatus.DonationReceived)?.let { status ->
                    IdShopDonation(it.id, it.productId, status.fromScid, status.name, status.image)
                }
            }
            ?: emptyList()

        val claims = shopItems?.claimsInProgress
            ?.filter { it.applications.contains(configuration.game) }
            ?.mapNotNull {
                (it.status as? ShopItemStatus.ClaimInProgress)?.let { status ->
                    IdShopClaimInProgress(it.id, it.productId, status.claimToken)
                }
            }
            ?: emptyList()

        SupercellId.setShopItems(shopItemsStore, donations, claims)

        // Unlike the lists above, this count includes every received donation, with no filter for
        // game or status.
        val receivedDonations = shopItems?.donationsReceived?.size ?: 0

        shopState.update(NotificationBadgeStore.NotificationBadgeAction.SetReceivedDonationsTo(receivedDonations))
    }
}
