/*
 * Touch listener that consumes DOWN and, on UP, calls onClick with the view and position fixed at
 * construction rather than the touched view v.
 */
package app.ui.util

import android.view.MotionEvent
import android.view.View

internal class ActionTouchListener(private val view: View, private val position: Int, private val onClick: ((view: View, position: Int) -> Unit)?) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        var handled = true
        if (action == MotionEvent.ACTION_UP)
            onClick?.invoke(view, position)
        else if (event.action != MotionEvent.ACTION_DOWN)
            // Every other action, such as MOVE or CANCEL, returns false. A null onClick still
            // consumes DOWN and UP.
            handled = false
        return handled
    }
}
