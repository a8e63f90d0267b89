/*
 * Defines the states a shop item can be in: idle and owned carry no data, donations record the
 * other account, and a claim keeps its token.
 */
package app.id.model

import com.sellerex.id.model.ProfileImage
import java.util.Date

sealed class ShopItemStatus {
    object IdleStatus : ShopItemStatus()
    object OwnedStatus : ShopItemStatus()

    data class DonationSent(
        val toScid: String,
    ) : ShopItemStatus()
    data class DonationReceived(
        val fromScid: String,
        val name: String?,
        val image: ProfileImage,
        val timestamp: Date,
    ) : ShopItemStatus()

    data class ClaimInProgress(val claimToken: String) : ShopItemStatus()
}
