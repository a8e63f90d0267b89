/*
 * Error callback that rolls back the in-progress received donation for the bound shop item,
 * whatever the exception.
 */
package app.profile2

import app.id.model.ShopItem

internal class ShopErrorHandler(
    val presenter: ShopStore,
    val event: ShopItem
) : Function1<Exception, Unit> {

    override fun invoke(it: Exception) {
        presenter.update(ShopStore.ShopAction.RollbackDonationReceivedInProgress(event))
    }

}
