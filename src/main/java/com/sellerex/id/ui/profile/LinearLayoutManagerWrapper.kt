package com.sellerex.id.ui.profile

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical, non-reversed layout manager. An IndexOutOfBoundsException during a layout pass is
 * caught here and never reaches the caller.
 */
class LinearLayoutManagerWrapper : LinearLayoutManager(null, VERTICAL, false) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch(e: IndexOutOfBoundsException) {
            // Layout failures from inconsistent adapter data are ignored
        }
    }
}
