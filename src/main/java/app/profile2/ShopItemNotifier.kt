/*
 * Tells every registered update listener that the given id now has the given status.
 */
package app.profile2

import app.id.model.ShopItemStatus

internal class ShopItemNotifier(
    val presenter: ShopStore,
    val accountId: String,
    val item: ShopItemStatus
) : Function0<Unit> {

    override fun invoke() {
        // Listener keys are copied while the map is locked, so the callbacks themselves run
        // without holding the lock.
        synchronized(presenter.updateListeners) {
            presenter.updateListeners.keys.toSet()
        }.forEach { listener ->
            listener.onStatusChanged(accountId, item)
        }
    }

}
