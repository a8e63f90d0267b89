/*
 * Shared divider row placed between friend rows within a relationship group.
 */
package app.friends2

import app.ui.util.DividerRow

val PLACEHOLDER_ITEM = DividerRow()
