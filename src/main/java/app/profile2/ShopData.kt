/*
 * Shop state that pairs the loaded inventory, or its normalized error, with the donations in
 * progress.
 */
package app.profile2

import app.id.model.ShopInventory
import app.ui.util.Either
import com.sellerex.id.util.NormalizedError

data class ShopData(val shopItems: Either<ShopInventory, NormalizedError>, val donateInProgress: Set<DonateInProgress>)
