/*
 * Pairs a shop product id with its quantity.
 */
package com.sellerex.id

data class IdShopProduct(
    val productId: String,
    val quantity: Int
)
