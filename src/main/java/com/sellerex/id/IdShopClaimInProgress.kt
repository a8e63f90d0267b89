/*
 * Records a shop claim still in progress: its id, product id and claim token.
 */
package com.sellerex.id

data class IdShopClaimInProgress(
    val id: String,
    val productId: String,
    val claimToken: String
)
