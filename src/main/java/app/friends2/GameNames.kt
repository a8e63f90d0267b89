/*
 * Shared divider row instance, and a localized game-name sort key for connected systems.
 */
package app.friends2

import app.ui.util.DividerRow
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdConnectedSystem

val separatorRow = DividerRow()

val IdConnectedSystem.comparableName: String
    get() = SupercellId.sharedServices.texts.getText("game_name_$game").orEmpty()
