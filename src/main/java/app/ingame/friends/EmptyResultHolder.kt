/*
 * Holds one shared DividerRow instance, exposed to Java as a static field.
 */
package app.ingame.friends

import app.ui.util.DividerRow

object EmptyResultHolder {
    @JvmField
    val EMPTY = DividerRow()
}
