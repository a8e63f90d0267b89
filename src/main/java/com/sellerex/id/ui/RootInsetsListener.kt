/*
 * Recomputes the activity's panel margins and head size when the left or right system window inset
 * differs from the last stored insets. The first call only records the insets, since none are
 * stored yet, and every call stores the new ones.
 */
package com.sellerex.id.ui

import android.graphics.Rect
import com.sellerex.id.view.RootFrameLayout

class RootInsetsListener(private val owner: MainActivity) : RootFrameLayout.InsetsListener {
    override fun onInsetsChanged(systemWindowInsets: Rect) {
        owner.headBounds?.let { headBounds ->
            if ((systemWindowInsets.left != headBounds.left) || (systemWindowInsets.right != headBounds.right)) {
                MainActivity.updatePanelMargins(owner)
                MainActivity.updateHeadSize(owner)
            }
        }
        owner.headBounds = systemWindowInsets
    }
}
