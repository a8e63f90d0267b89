/*
 * Records the incoming shop item as donated in the shop store.
 */
package app.profile2

import app.id.model.ShopItem

internal class ShopEventHandler(
    val presenter: ShopStore
) : Function1<ShopItem, Unit> {

    override fun invoke(it: ShopItem) {
        presenter.update(ShopStore.ShopAction.Donated(it))
    }

}
