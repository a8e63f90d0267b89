/*
 * When run, detaches the owning reveal's splash container from its parent view.
 */
package app.valvolor

import app.ui.util.ViewExtensions

internal class RevealRunnable(val owner: RevealLambda) : Runnable {
    override fun run() {
        ViewExtensions.removeFromParent(owner.container)
    }
}
