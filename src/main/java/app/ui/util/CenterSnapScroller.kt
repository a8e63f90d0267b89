package app.ui.util

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Constructs a CenterSnapScroller.
 *
 * @param context the context.
 */
internal class CenterSnapScroller(context: Context) : LinearSmoothScroller(context) {

    /**
     * Returns a number between 0 and 1, based on the
     * pixel density of the display.
     *
     * @param displayMetrics used metrics.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) =
        10 / displayMetrics.densityDpi.toFloat()

    /**
     * Calculates a value that result in a view
     * to be centered to the middle of the box.
     *
     * @param viewStart pixel value of the view starting location.
     * @param viewEnd pixel value of the view end location.
     * @param boxStart pixel value of the box start location.
     * @param boxEnd pixel value of the box end location.
     * @param snapPreference ignored.
     */
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
            snapPreference: Int) = (boxEnd - boxStart) / 2 + boxStart -
        ((viewEnd - viewStart) / 2 + viewStart)
}
