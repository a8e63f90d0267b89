/*
 * Draws the shadow under a bouncing icon as one translucent rounded bar, sized in 34 × 110 design
 * units of the view. For a 34 × 110 px view, the corner radius is 8 and the bar fills the full
 * width from y 50 to 70, with its bottom at the center 55 plus half of the 30-unit line.
 */
package com.sellerex.id.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.sellerex.id.R

@SuppressLint("RestrictedApi")
internal class ProgressBarIconShadow : View {
    private val paint = Paint().apply {
        color = context.getColor(R.color.blackTranslucent88)
    }
    private val bounds = RectF()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val canvas = canvas ?: return
        val radius = width * 8f / 34f
        val lineHeight = height * 30f / 110f
        val shadowHeight = height * 20f / 110f

        bounds.apply {
            left = 0f
            // height / 2 uses integer division, so an odd height rounds the center down.
            bottom = (height / 2) + (lineHeight / 2)
            right = left + width
            top = bottom - shadowHeight
        }

        canvas.drawRoundRect(bounds, radius, radius, paint)
    }
}
