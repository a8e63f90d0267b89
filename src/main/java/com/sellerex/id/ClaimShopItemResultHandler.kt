/*
 * Reports a shop item claim result to the delegate, but only if the account token captured at
 * creation still matches the current account.
 */
package com.sellerex.id

import app.id.model.ShopItem
import app.id.model.ShopItemStatus

internal class ClaimShopItemResultHandler(private val scidToken: String, private val shopItemId: String) : Function1<ShopItem, Unit> {
    override fun invoke(value: ShopItem) {
        val status = value.status
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            // A claim token is passed only when the status is ClaimInProgress; any other status
            // reports a null token and still no error.
            val claimInProgressStatus = status as? ShopItemStatus.ClaimInProgress
            SupercellId.delegate?.claimShopItemResult(shopItemId, claimInProgressStatus?.claimToken, null)
        }
    }
}
