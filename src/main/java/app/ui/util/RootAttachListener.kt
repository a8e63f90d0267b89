/*
 * Attach-state listener that subscribes to inset changes of the nearest RootFrameLayout ancestor:
 * attaching registers it and delivers the current systemWindowInsets at once, detaching
 * unregisters and clears rootLayout.
 */
package app.ui.util

import android.view.View
import android.view.ViewParent
import com.sellerex.id.view.RootFrameLayout

abstract class RootAttachListener : RootFrameLayout.InsetsListener,
    View.OnAttachStateChangeListener {
    var rootLayout: RootFrameLayout? = null

    override fun onViewAttachedToWindow(v: View) {
        // Walk up the view hierarchy to the nearest RootFrameLayout.
        var parent: ViewParent? = v.parent
        var layout: RootFrameLayout? = null
        while (parent is View) {
            if (parent is RootFrameLayout) {
                layout = parent
                break
            }
            parent = (parent as View).parent
        }
        // Stays null with no RootFrameLayout ancestor, so nothing is registered or delivered.
        this.rootLayout = layout
        this.rootLayout?.let { root ->
            root.insetsListeners += this
            onInsetsChanged(root.systemWindowInsets)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        rootLayout?.insetsListeners?.remove(this)
        rootLayout = null
    }
}
