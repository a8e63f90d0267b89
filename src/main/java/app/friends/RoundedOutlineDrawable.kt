/*
 * Draws a box with a thin gray outline by filling a gray outer shape first and then a white inner
 * shape on top. Both paths are rebuilt in updatePath whenever the bounds change, and their shape
 * depends on cornerRadius.
 */
package app.friends

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import display.Density
import kotlin.math.roundToInt

class RoundedOutlineDrawable(context: Context): Drawable() {

    private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.white)
    }

    private val grayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.gray91)
    }

    private val innerPath = Path()
    private val outerPath = Path()

    /**
     * Read by updatePath and getOpacity. A new value changes the paths only after updatePath runs
     * again.
     */
    var cornerRadius = 0f

    fun updatePath(bounds: Rect) {
        innerPath.reset()
        outerPath.reset()

        val rfBounds = RectF(bounds)
        // With rounded corners the inner shape is inset 1dp on every side and its radius is
        // reduced by 1dp, which keeps the border an even 1dp. For example, density 2 and a radius
        // of 8px give a 2px inset and a 6px inner radius.
        if (cornerRadius > 0) {
            // Inner rounded rect
            rfBounds.inset(1 * Density.density, Density.density * 1)
            val innerCornerRadius = cornerRadius - 1 * Density.density

            // A remaining radius of 1dp or less leaves nothing to round, so a plain rectangle is
            // used.
            if (innerCornerRadius > 0) {
                innerPath.addRoundRect(
                    rfBounds,
                    innerCornerRadius,
                    innerCornerRadius,
                    Path.Direction.CW
                )
            } else {
                innerPath.addRect(rfBounds, Path.Direction.CW)
            }

            // Outer rounded rect
            outerPath.addRoundRect(
                RectF(bounds),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
            )
        } else {
            // Inner rect
            rfBounds.bottom -= (2 * Density.density).roundToInt().toFloat()

            // Without rounding only the bottom is trimmed, by 2dp rounded to whole pixels, so the
            // gray shows only as a bottom line. Density 1.5 gives 3px.
            innerPath.addRect(rfBounds, Path.Direction.CW)

            // Outer rect
            outerPath.addRect(RectF(bounds), Path.Direction.CW)
        }
    }

    override fun draw(canvas: Canvas) {
        // Order matters: the white fill must come after the gray one, or the border would be
        // covered.
        canvas.drawPath(outerPath, grayPaint)
        canvas.drawPath(innerPath, whitePaint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        // Null bounds keep the previous paths.
        val bounds = bounds ?: return
        updatePath(bounds)
    }

    override fun setAlpha(alpha: Int) {
        // Not implemented
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Not implemented
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int {
        // Rounded corners leave transparent pixels outside the curve, so only the square shape
        // reports itself as opaque.
        return if (cornerRadius > 0) PixelFormat.TRANSLUCENT else PixelFormat.OPAQUE
    }
}
