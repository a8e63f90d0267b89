/*
 * Makes the transition's original sweep view visible again, if that view has not been garbage
 * collected.
 */
package app.valvolor

import android.view.View

internal class ShowViewAction(
        private val revealTransition: GameRevealTransition
): () -> Unit {
    override fun invoke() {
        revealTransition.viewRef.get()?.visibility = View.VISIBLE
    }
}
