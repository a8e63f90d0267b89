/*
 * Replaces a span of text with the same glyphs drawn in up to three passes: an optional offset or
 * blurred shadow, an optional outline, then the normal fill. Padding on both sides makes room for
 * the outline, and getSize reports that widened width so layout leaves space for it. The draw
 * passes share the caller's paint and change its color, style, stroke width and mask filter as
 * they go.
 */
package com.sellerex.id.view

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.ceil

class OutlinedShadowSpan(strokeColor: Int, outlineWidth: Float, shadowColor: Int, shadowBlur: Float, shadowDx: Float, shadowDy: Float) : ReplacementSpan() {
    private val blurFilter: BlurMaskFilter?
    private val hasShadow: Boolean
    private val hasStroke: Boolean
    private val shadowColor: Int
    private val shadowDx: Float
    private val shadowDy: Float
    private val strokeColor: Int
    private val strokePadding: Int
    private val strokeWidth: Float

    init {
        this.strokeColor = strokeColor
        this.shadowColor = shadowColor
        this.shadowDx = shadowDx
        this.shadowDy = shadowDy
        hasStroke = outlineWidth > 0.0f
        // A stroke is centered on the glyph edge, so doubling it leaves outlineWidth visible
        // outside the fill.
        strokeWidth = if (hasStroke) outlineWidth * 2.0f else 0.0f
        // E.g. outlineWidth 1.5 gives strokeWidth 3 and padding 2 on each side.
        strokePadding = ceil(strokeWidth * 0.5f).toInt()
        // An offset alone, with zero blur, still draws a sharp shadow.
        hasShadow = shadowBlur > 0.0f || shadowDx != 0.0f || shadowDy != 0.0f
        blurFilter = if (shadowBlur > 0.0f) BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL) else null
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val oldColor = paint.color
        if (hasShadow) {
            paint.maskFilter = blurFilter
            paint.color = shadowColor
            paint.style = Paint.Style.FILL_AND_STROKE
            // With no outline strokeWidth is 0, so the shadow is the fill shape only.
            paint.strokeWidth = strokeWidth
            canvas.drawText(
                    text,
                    start, end,
                    x + strokePadding + shadowDx, y + shadowDy,
                    paint)
            paint.maskFilter = null
        }
        if (hasStroke) {
            paint.color = strokeColor
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            canvas.drawText(
                    text,
                    start, end,
                    x + strokePadding, y.toFloat(),
                    paint)
        }
        // Color is restored, but style is set to FILL rather than to the value it had before.
        paint.color = oldColor
        paint.style = Paint.Style.FILL
        canvas.drawText(
                text,
                start, end,
                x + strokePadding, y.toFloat(),
                paint)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Copying the paint's metrics keeps the line height the same as for plain text.
        if (fm != null && paint.fontMetricsInt != null) {
            fm.bottom = paint.fontMetricsInt.bottom
            fm.top = paint.fontMetricsInt.top
            fm.ascent = paint.fontMetricsInt.ascent
            fm.descent = paint.fontMetricsInt.descent
            fm.leading = paint.fontMetricsInt.leading
        }
        val width = paint.measureText(text, start, end).toInt()
        return width + strokePadding * 2
    }
}
