package com.sellerex.id.view

import android.view.View

/** When the root layout changes size, its listeners get the system window insets again after the layout pass. */
class RootLayoutChangeListener(private val root: RootFrameLayout) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            root.post(root.propagateSystemWindowInsets)
        }
    }
}
