package app.profile2

import app.id.model.ShopItem
import app.ui.util.onMain

/**
 * Accepts the donation for the item in the store, then passes its id and status to status
 * listeners through onMain.
 */
internal class ShopItemEventHandler(
    val presenter: ShopStore
) : Function1<ShopItem, Unit> {

    override fun invoke(it: ShopItem) {
        presenter.update(ShopStore.ShopAction.AcceptDonation(it))
        onMain(ShopItemNotifier(presenter, it.id, it.status))
    }

}
