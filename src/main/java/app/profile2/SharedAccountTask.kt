/*
 * Task that reports a finished donation to the shop store for the bound account and token, always
 * typed as a season pass.
 */
package app.profile2

import app.id.model.ShopItem

internal class SharedAccountTask(
    val presenter: ShopStore,
    val accountId: String,
    val token: String
) : Function0<Unit> {
    val type = ShopItem.ItemType.SEASON_PASS

    override fun invoke() {
        presenter.update(
            ShopStore.ShopAction.DonateDone(accountId, type, token)
        )
    }

}
