/*
 * Success callback that rejects the donation for the bound item, then tells listeners through
 * onMain that the item is back to idle; the boolean is unused.
 */
package app.profile2

import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.ui.util.onMain

internal class ShopPurchaseTask(
    val presenter: ShopStore,
    val event: ShopItem
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        presenter.update(
            ShopStore.ShopAction.RejectDonation(event)
        )
        onMain(
            ShopItemNotifier(presenter, event.id, ShopItemStatus.IdleStatus)
        )
    }

}
