package com.sellerex.id.ui.game

import android.view.View
import app.ui.util.ListItem

/** The row a holder was bound to and the holder's view, for an icon that arrives later. */
class IconBinding(val item: ListItem, val view: View)
