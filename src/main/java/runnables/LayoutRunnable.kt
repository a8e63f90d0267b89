package runnables

import com.sellerex.id.view.RootFrameLayout

/**
 * Hands the root layout's stored system window insets to its listeners again, e.g. while the panel
 * slides. The Int is the id the decompiled lambda class carried; this class has only the one action.
 */
class LayoutRunnable(private val root: RootFrameLayout, @Suppress("UNUSED_PARAMETER") id: Int) : Runnable {
    override fun run() {
        root.insetsListeners.forEach { it.onInsetsChanged(root.systemWindowInsets) }
    }
}
