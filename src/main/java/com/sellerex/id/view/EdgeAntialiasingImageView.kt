/*
 * For a BitmapDrawable, drawing is replaced by a rectangle filled through a clamped BitmapShader.
 * The shader is scaled to the inner rect and centred along the overflowing axis. setImageDrawable
 * rebuilds the shader and onDraw reuses it. Other drawables are not drawn at all.
 */
package com.sellerex.id.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import display.Density

// Draws the image inset by 1dp on all sides, using a shader
// to antialias the edges.
class EdgeAntialiasingImageView : AppCompatImageView {

    private val paint = Paint()
    /**
     * Reused on every draw to avoid allocating a new matrix each frame.
     */
    private val matrix = Matrix()
    private var shader: BitmapShader? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Smooths the rectangle edges and the scaled bitmap sampling.
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
    }

    override fun onDraw(canvas: Canvas?) {
        (drawable as? BitmapDrawable)?.let { drawable ->
            shader?.let { shader ->
                val inset = 2f * Density.density
                // Width and height shrink by 2dp in total, which leaves a 1dp margin on each side
                // after the translate below.
                val width = width.toFloat() - inset
                val height = height.toFloat() - inset

                val bitmap = drawable.bitmap
                matrix.reset()

                // Scaling follows the bitmap's orientation, not the view's shape. Example: with a
                // 100x100 inner rect and a 200x100 bitmap, scale is 1, the offset is -50, and 50px
                // is cropped from each side.
                if (bitmap.width > bitmap.height) {
                    val scale = height / bitmap.height
                    matrix.setScale(scale, scale)
                    matrix.postTranslate((width - bitmap.width * scale) * 0.5f, 0f)
                } else {
                    val scale = width / bitmap.width
                    matrix.setScale(scale, scale)
                    matrix.postTranslate(0f, (height - bitmap.height * scale) * 0.5f)
                }

                // CLAMP stretches the edge pixels wherever the scaled bitmap does not cover the
                // rect.
                shader.setLocalMatrix(matrix)

                paint.shader = shader
                canvas?.save()
                canvas?.translate(1f * Density.density, 1f * Density.density)
                canvas?.drawRect(0f, 0f, width, height, paint)
                canvas?.restore()
            }
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)

        shader = (drawable as? BitmapDrawable)?.let { drawable ->
            BitmapShader(drawable.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }
}
