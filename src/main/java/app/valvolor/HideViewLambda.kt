/*
 * When invoked, sets the transition's weakly held view invisible, or does nothing if that view was
 * collected.
 */
package app.valvolor

import android.view.View

internal class HideViewLambda(val owner: GameRevealTransition) : (Unit) -> Unit {
    override fun invoke(it: Unit) {
        val view = owner.viewRef.get()
        if (view != null) {
            view.visibility = View.INVISIBLE
        }
    }
}
