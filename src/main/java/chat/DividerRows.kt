/*
 * Holds a single shared divider row instance as a singleton property.
 */
package chat

import app.ui.util.DividerRow

object DividerRows {

    val divider: DividerRow = DividerRow()

}
