/*
 * Bundles a DiffUtil result with the old and new rows.
 */
package app.ui.util

import androidx.recyclerview.widget.DiffUtil

data class RowDiffUtilResult(
    val oldRows: List<ListItem>,
    val newRows: List<ListItem>,
    val result: DiffUtil.DiffResult
)
