/*
 * Turns the exception into a NormalizedError shop state, then empties itemsCache, as
 * ItemsSuccessHandler does.
 */
package app.profile2

import com.sellerex.id.util.NormalizedError

class ItemsErrorHandler(val outer: ShopStore) : Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        outer.update(ShopStore.ShopAction.SetError(NormalizedError.fromException(p1)))
        outer.itemsCache.clear()
    }
}
