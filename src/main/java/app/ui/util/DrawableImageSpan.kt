/*
 * Centers its drawable vertically on the surrounding text line. getSize stretches the line's font
 * metrics so the drawable's height fits around the text's vertical center. draw then shifts the
 * canvas so the drawable sits midway between the line's top and bottom.
 */
package app.ui.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class DrawableImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    /**
     * Draw image resource.
     */
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        canvas.save()
        val drawable: Drawable = drawable
        // With top 0, bottom 40 and drawable bounds 0..20, transY = 40 - 20 - (40 - 0 - 20) / 2 =
        // 10, leaving 10 px above and 10 px below.
        val transY: Int = bottom - drawable.bounds.bottom -
            (bottom - top - drawable.bounds.height()) / 2
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    /**
     * Get image size according the font's metric.
     * Center align the image to the text.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int,
            fontPrm: Paint.FontMetricsInt?): Int {
        val drawable: Drawable = drawable
        val rect: Rect = drawable.bounds

        fontPrm?.let {
            val fontPrmInt: Paint.FontMetricsInt = paint.fontMetricsInt
            val drawableHeight: Int = drawable.bounds.height() / 2
            val verticalCenter: Int = (fontPrmInt.descent + fontPrmInt.ascent) / 2
            fontPrm.top = verticalCenter - drawableHeight
            fontPrm.bottom = verticalCenter + drawableHeight
            fontPrm.ascent = (fontPrmInt.ascent).coerceAtLeast(fontPrm.top)
            fontPrm.descent = (fontPrmInt.descent).coerceAtMost(fontPrm.bottom)
        }

        // The span's width is the drawable's right bound, which equals its width when the bounds
        // start at 0.
        return rect.right
    }
}
