/*
 * Builds pieces of the game list. insertDividers puts the shared DIVIDER between rows, and the
 * corner checks later look for that value beside a row. The filterPasses functions keep only one
 * game's season passes and pass an error result through unchanged.
 */
package app.gamelist

import app.id.model.ShopInventory
import app.id.model.ShopItem
import app.profile2.ShopData
import app.ui.util.DividerRow
import app.ui.util.Either
import app.ui.util.ErrorRow
import app.ui.util.ListItem
import com.sellerex.id.util.NormalizedError

val DIVIDER = DividerRow(null)

fun insertDividers(list: List<ListItem>): ArrayList<ListItem> {
    val listWithDividers = ArrayList<ListItem>()
    for ((i, row) in list.withIndex()) {
        if (i != 0) {
            // No divider goes next to an ErrorRow: [A, B] becomes [A, DIVIDER, B], while [A,
            // Error, B] stays as it is.
            if (row !is ErrorRow && listWithDividers.last() !is ErrorRow) listWithDividers.add(DIVIDER)
        }
        listWithDividers.add(row)
    }
    return listWithDividers
}

fun List<ShopItem>.filterPasses(game: String?) =
    filterTo(ArrayList()) {
        it.applications.contains(game) && it.type == ShopItem.ItemType.SEASON_PASS
    }

fun ShopData.filterPasses(game: String?): ShopData {
    val shopData: Either<ShopInventory, NormalizedError> = when(this.shopItems) {
        is Either.Left -> {
            val shopInventory = shopItems.value
            Either.Left(
                ShopInventory(
                    inventory = shopInventory.inventory.filterPasses(game),
                    donationsSent = shopInventory.donationsSent.filterPasses(game),
                    donationsReceived = shopInventory.donationsReceived.filterPasses(game),
                    claimsInProgress = shopInventory.claimsInProgress.filterPasses(game),
                )
            )
        }
        is Either.Right -> Either.Right(this.shopItems.value)
    }
    // In-progress donations are matched on their own game field, not on applications.
    val dip = donateInProgress.filterTo(ArrayList()) {
        it.game == game && it.type == ShopItem.ItemType.SEASON_PASS
    }.toSet()
    return ShopData(shopData,dip)
}

fun List<ListItem>.roundBottomCorners(index: Int): Boolean {
    // index + 1 is read only when index is not last. In [A, DIVIDER, B], A gets no rounded bottom
    // and B does.
    return index == this.size - 1 || this[index + 1] != DIVIDER
}

fun List<ListItem>.roundTopCorners(index: Int): Boolean {
    return index == 0 || this[index - 1] != DIVIDER
}
