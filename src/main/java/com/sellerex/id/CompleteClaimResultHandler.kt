/*
 * Reports a completed claim with a null error for the shop item, unless the account token has
 * changed since the handler was created.
 */
package com.sellerex.id

internal class CompleteClaimResultHandler(private val scidToken: String, private val shopItemId: String) : Function1<Boolean, Unit> {
    override fun invoke(value: Boolean) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            SupercellId.delegate?.completeClaimShopItemResult(shopItemId, null)
        }
    }

}
