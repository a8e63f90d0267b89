/*
 * When run, detaches the owner's revealView from its parent view.
 */
package app.valvolor

import app.ui.util.removeFromParent
internal class LayoutRunnable(private val owner: VideoReleaseAction) : Runnable {
    override fun run() {
        owner.revealView.removeFromParent()
    }
}
