/*
 * Value record of a donation in progress: game, item type and scid.
 */
package app.profile2

import app.id.model.ShopItem

data class DonateInProgress(val game: String, val type: ShopItem.ItemType, val scid: String)
