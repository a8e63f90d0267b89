/*
 * Rows the comparators can sort, exposing an optional name and score.
 */
package app.gamelist

import app.ui.util.ListItem

interface NamedRow : ListItem {
    val name: String?
    val score: Int?
}
