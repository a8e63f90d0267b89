package app.valvolor

import app.ui.util.DividerRow

// Divider row placed between consecutive game rows.
@JvmField
internal val EMPTY: DividerRow = DividerRow(null)
