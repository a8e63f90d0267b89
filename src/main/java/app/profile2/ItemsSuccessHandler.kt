package app.profile2

import app.id.model.ShopInventory

/**
 * Replaces the shop state with the loaded inventory, then clears itemsCache, as
 * ItemsErrorHandler also does.
 */
class ItemsSuccessHandler(val outer: ShopStore) : Function1<ShopInventory, Unit> {
    override fun invoke(p1: ShopInventory) {
        outer.update(ShopStore.ShopAction.ResetTo(p1))
        outer.itemsCache.clear()
    }
}
