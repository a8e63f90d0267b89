/*
 * Draws a two-segment checkmark stroke whose color follows a color state list and whose path can
 * be partly drawn for an entry animation. The three corner points are fixed in density-scaled
 * units inside a 38-unit square, and the path is rebuilt from them on each setProgress call. The
 * final paint alpha is the product of three alphas: the state color's own, the one set through
 * setAlpha, and animatedAlpha, which CheckmarkAlphaListener writes each frame. Any change to
 * color, alpha or animatedAlpha must be followed by updatePaintColor, or the paint keeps the old
 * value.
 */
package com.sellerex.id.view

import androidx.core.graphics.ColorUtils
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import com.sellerex.id.R
import display.density
import kotlin.math.roundToInt

class CheckmarkDrawable(context: Context) : Drawable() {
    private val paint: Paint
    private val path: Path
    private val points: Array<PointF>
    private val colorStateList: ColorStateList
    private var alpha: Int = 0
    private var color: Int = 0
    var animatedAlpha: Int = 0
    var animator: ValueAnimator? = null
    var stateEnabled: Boolean = false

    /**
     * Until setProgress is called, the path holds the whole checkmark.
     */
    init {
        colorStateList = context.getColorStateList(R.color.black_disableable) ?: ColorStateList.valueOf(Color.BLACK)
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.BUTT
        paint.strokeWidth = 3f * density
        paint.color = colorStateList.defaultColor
        points = arrayOf(
                PointF(10f * density, 19.122305f * density),
                PointF(16.517258f * density, 25.639563f * density),
                PointF(29.350254f * density, 13f * density))
        path = Path()
        path.moveTo(points[0].x, points[0].y)
        path.lineTo(points[1].x, points[1].y)
        path.lineTo(points[2].x, points[2].y)
        color = colorStateList.defaultColor
        alpha = 255
        animatedAlpha = 255
        stateEnabled = true
    }

    fun updatePaintColor() {
        val alpha = Color.alpha(color)
        // The local alpha is the color's own, this.alpha is the drawable's; dividing by 255
        // squared scales the product back to 0–255, e.g. 255 × 255 × 128 / 65025 = 128.
        paint.color = ColorUtils.setAlphaComponent(color, alpha * this.alpha * animatedAlpha / (255 * 255))
    }

    /**
     * Progress 0.5 gives progress1 = 1 and progress2 = 0.18 / 0.68 ≈ 0.26; values outside 0–1 are
     * clamped by coerceIn.
     */
    fun setProgress(progress: Float) {
        // The first 32% of the progress draws the short stroke, the rest the long one.
        val progress1 = (progress / 0.32f).coerceIn(0f, 1f)
        val progress2 = ((progress - 0.32f) / 0.68f).coerceIn(0f, 1f)

        // Rewind clears the previous frame's segments so each call starts from the first point.
        path.rewind()
        path.moveTo(points[0].x, points[0].y)
        io.sentry.android.ndk.a_2.u(path, points[0], points[1], progress1)
        // Below 32% the second segment is skipped entirely.
        if (progress2 > 0f) {
            io.sentry.android.ndk.a_2.u(path, points[1], points[2], progress2)
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun getColorFilter(): ColorFilter? {
        return paint.colorFilter
    }

    override fun getIntrinsicHeight(): Int {
        return (38 * density).roundToInt()
    }

    override fun getIntrinsicWidth(): Int {
        return (38 * density).roundToInt()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        return true
    }

    /**
     * Returns true only when the resolved color changes, so unchanged states cause no repaint.
     */
    override fun onStateChange(state: IntArray?): Boolean {
        val newColor = colorStateList.getColorForState(state, colorStateList.defaultColor)
        if (color != newColor) {
            color = newColor
            updatePaintColor()
            return true
        }

        return false
    }

    /**
     * Equal values are ignored, so repeated calls do not invalidate.
     */
    override fun setAlpha(alpha: Int) {
        if (this.alpha != alpha) {
            this.alpha = alpha
            updatePaintColor()
            invalidateSelf()
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}
