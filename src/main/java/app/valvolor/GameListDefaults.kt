/*
 * Holds one shared DividerRow instance used as a default list item.
 */
package app.valvolor

import app.ui.util.DividerRow

object GameListDefaults {
    val DEFAULT = DividerRow()
}
