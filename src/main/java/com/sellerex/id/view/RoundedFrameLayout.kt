/*
 * Clips everything this FrameLayout draws for its children to a rounded rectangle. The radius is
 * read once from the cornerRadius style attribute at construction, onSizeChanged rebuilds the clip
 * path for the new size, and dispatchDraw applies that path around the children's drawing.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sellerex.id.R
import app.ui.util.innerShadowLayerType

/**
 * FrameLayout descendant that rounds its corners.
 */
internal class RoundedFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Variables

    private val clipPath = Path()

    /**
     * Left and top stay at zero and only right and bottom are set, so the rectangle spans the view
     * from its origin.
     */
    private val cornerBounds = RectF()
    private val cornerRadius: Float

    // Functions

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.RoundedFrameLayout,
            defStyleAttr,
            0
        )

        try {
            // Defaults to 0 when the attribute is absent, which gives square corners.
            cornerRadius =
                a.getDimension(R.styleable.RoundedFrameLayout_cornerRadius, 0f)
        } finally {
            a.recycle()
        }

        setLayerType(innerShadowLayerType(), null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Saving first and restoring to this count lifts the clip after the children draw, so
        // later drawing on the same canvas is not clipped.
        val clipCount = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(clipCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // When the size is unchanged, the existing path is kept and not rebuilt.
        if (w == oldw && h == oldh) return

        clipPath.reset()

        cornerBounds.right = w.toFloat()
        cornerBounds.bottom = h.toFloat()
        clipPath.addRoundRect(cornerBounds, cornerRadius, cornerRadius, Path.Direction.CW)
    }
}
