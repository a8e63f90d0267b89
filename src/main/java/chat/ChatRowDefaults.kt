/*
 * Holds one shared divider row that ChatDialog places between message rows.
 */
package chat

import app.ui.util.DividerRow

class ChatRowDefaults {

    companion object {

        val DIVIDER: DividerRow = DividerRow()

    }

}
