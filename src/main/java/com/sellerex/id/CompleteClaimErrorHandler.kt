/*
 * Reports a failed claim completion to the delegate with the normalized in-game error key, only if
 * the captured account token still matches the current account.
 */
package com.sellerex.id

import com.sellerex.id.util.NormalizedError

internal class CompleteClaimErrorHandler(private val scidToken: String, private val shopItemId: String) : Function1<Exception, Unit> {
    override fun invoke(value: Exception) {
        if (scidToken == SupercellId.sharedServices.account?.scidToken) {
            val normalizedError = NormalizedError.Companion.fromException(value)
            SupercellId.delegate?.completeClaimShopItemResult(shopItemId, normalizedError.ingameKey)
        }
    }
}
