package androidx.appcompat.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View
import androidx.core.graphics.ColorUtils
import app.backdrop.ShadowDrawable
import app.backdrop.ShadowShapeCache
import app.backdrop.ShadowShapeCache.Edge
import com.google.android.play.core.assetpacks.NinePatches
import display.Density
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Wraps the view's background in a ShadowDrawable over a nine-patch cut from a radial gradient.
 * The defaults scale with density: at density 2 they are blur 16, yOffset 6 and cornerRadius 24
 * pixels. [shape] says which edges get the shadow: TOP, MIDDLE (sides only), BOTTOM or FULL.
 */
fun View.addDropShadow(
    color: Int = 0x14000000,
    blurRadius: Float = 8 * Density.density,
    yOffset: Float = 3 * Density.density,
    cornerRadius: Float = 12 * Density.density,
    shape: Edge = Edge.FULL
) {
    // The drawn blur is 1.4 times the requested one. A 16 px blur becomes 22.4.
    val shadowBlur = blurRadius * 1.4f
    // The bitmap is shared by every view using an equal spec, so it must not be drawn into later.
    val shadow = synchronized(ShadowShapeCache) {
        ShadowShapeCache.cache.getOrPut(ShadowShapeCache.ShadowDetails(color, shadowBlur, cornerRadius, shape)) {
            // The corner radius beyond half the blur is drawn solid.
            val spread = max(0f, cornerRadius - shadowBlur / 2f)
            val extent = shadowBlur + spread
            // An even width puts the stretched columns either side of the centre.
            val width = extent.roundToInt() * 2
            val height = when (shape) {
                Edge.TOP, Edge.BOTTOM -> width / 2 + 1
                Edge.MIDDLE -> 2
                Edge.FULL -> width
            }
            val centerY = when (shape) {
                Edge.TOP -> height - 1f
                Edge.MIDDLE, Edge.FULL -> height / 2f
                Edge.BOTTOM -> 1f
            }
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
                // Solid up to spread/extent of the radius, then fading out at the side edges.
                paint.shader = RadialGradient(width / 2f, centerY, width / 2f,
                    intArrayOf(color, color, ColorUtils.setAlphaComponent(color, 0)),
                    floatArrayOf(0f, spread / extent, 1f), Shader.TileMode.CLAMP)
                Canvas(it).drawPaint(paint)
            }
        } as Bitmap
    }
    // A background that is already a ShadowDrawable is not wrapped again; without one there is nothing to wrap.
    val content = background
    if (content == null || content is ShadowDrawable) return
    val j = shadow.width / 2 - 1
    val k = when (shape) {
        Edge.TOP -> shadow.height - 2
        Edge.MIDDLE, Edge.FULL -> shadow.height / 2 - 1
        Edge.BOTTOM -> 0
    }
    val l = when (shape) {
        Edge.TOP -> shadow.height
        Edge.BOTTOM -> 2
        Edge.MIDDLE, Edge.FULL -> shadow.height - k
    }
    val ninePatch = NinePatches.e(resources, shadow, j, k, shadow.width - j, l)
    // Side insets take half the drawn blur; the vertical offset moves the top and bottom insets.
    val half = shadowBlur / 2f
    val top = if (shape == Edge.TOP || shape == Edge.FULL) (half - yOffset).roundToInt() else 0
    val bottom = if (shape == Edge.BOTTOM || shape == Edge.FULL) (half + yOffset).roundToInt() else 0
    background = ShadowDrawable(content, ninePatch, half.roundToInt(), half.roundToInt(), top, bottom)
}

/** The name callers also use: `view.d()`. */
fun View.d(
    color: Int = 0x14000000,
    blurRadius: Float = 8 * Density.density,
    yOffset: Float = 3 * Density.density,
    cornerRadius: Float = 12 * Density.density,
    position: Edge = Edge.FULL
) = addDropShadow(color, blurRadius, yOffset, cornerRadius, position)
