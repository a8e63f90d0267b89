/*
 * Wraps a SwipeDismissListener so a view can be both swiped away and tapped. Each event goes to
 * the swipe delegate first. A touch-down records its position, and a release within 10dp of it
 * runs onTap and reports the event as handled.
 */
package app.donation

import android.view.MotionEvent
import android.view.View
import display.Density

class TapDetectingTouchListener(
        view: View,
        swipeCallbacks: () -> Unit,
        val onTap: Function0<Unit>) : View.OnTouchListener {


    private val delegate = SwipeDismissListener(view, swipeCallbacks)
    private var downX: Float = 0f
    private var downY: Float = 0f

    /**
     * A null event returns false without reaching the delegate.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = event?.let { motionEvent ->
        val processed = delegate.onTouch(view, motionEvent)
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = motionEvent.x
                downY = motionEvent.y
            }
            MotionEvent.ACTION_UP -> {
                // A release within 10dp of the touch-down point counts as a tap
                val dx = motionEvent.x - downX
                val dy = motionEvent.y - downY
                val threshold = 10 * Density.dp
                // Comparing squared distances avoids a square root. If Density.dp is 2, the
                // threshold is 20, so a move of (12, 16) has length 20 and still counts as a tap.
                if (dx * dx + dy * dy <= threshold * threshold) {
                    onTap()
                    return true
                }
            }
        }
        // In every other case, the result is what the swipe delegate returned.
        processed
    } ?: false
}
