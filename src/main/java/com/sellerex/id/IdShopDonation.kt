/*
 * Describes a shop donation: the product, and the sender's scid, optional name and profile image.
 */
package com.sellerex.id

import com.sellerex.id.model.ProfileImage

data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromImage: ProfileImage
) {
    /**
     * Null unless the sender's image is a ProfileImage.Avatar; any other image kind yields no
     * avatar string.
     */
    val fromAvatarImage: String?
        get() = (fromImage as? ProfileImage.Avatar)?.avatarImage
}
