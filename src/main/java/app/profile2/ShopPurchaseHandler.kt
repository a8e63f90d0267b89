/*
 * Marks the shop item's claim as in progress in the shop store.
 */
package app.profile2

import app.id.model.ShopItem

internal class ShopPurchaseHandler(
    val presenter: ShopStore
) : Function1<ShopItem, Unit> {

    override fun invoke(it: ShopItem) {
        presenter.update(ShopStore.ShopAction.ClaimInProgress(it))
    }

}
