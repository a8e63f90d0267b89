/*
 * Reports a failed shop item claim to the delegate as a normalized in-game error key, but only
 * while the account token captured at creation is still the current one.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class ClaimShopItemErrorHandler(private val scidToken: String, private val shopItemId: String) : Function1<Exception, Unit> {
    override fun invoke(value: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            val normalizedError = NormalizedError.Companion.fromException(value)
            SupercellId.delegate?.claimShopItemResult(shopItemId, null, normalizedError.ingameKey)
        }
    }
}
