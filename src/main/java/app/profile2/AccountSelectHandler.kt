/*
 * Completion callback that marks the bound account id's claim as completed in the shop store,
 * whatever the boolean result is.
 */
package app.profile2

internal class AccountSelectHandler(
    val presenter: ShopStore,
    val accountId: String
) : Function1<Boolean, Unit> {

    override fun invoke(it: Boolean) {
        presenter.update(
            ShopStore.ShopAction.ClaimCompleted(accountId)
        )
    }

}
