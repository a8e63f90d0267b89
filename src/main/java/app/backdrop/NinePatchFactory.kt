/*
 * Draws a small rounded rectangle in the given color with a black shadow at 10 percent alpha, and
 * wraps it as a NinePatchDrawable. The bitmap is cached in a concurrent map keyed by its color,
 * offsets, blur radius and corner radius, so each distinct set is drawn once. The stretch values
 * passed to the builder come from the same left and top insets that sized the bitmap.
 */
package app.backdrop

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.NinePatchDrawable
import com.google.android.play.core.assetpacks.NinePatches
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.roundToInt

object NinePatchFactory {

    private val cache = ConcurrentHashMap<ShadowDetails, Bitmap>()

    fun createNinePatch(
        resources: Resources,
        color: Int,
        dx: Float,
        dy: Float,
        radius: Float,
        cornerRadius: Float
    ): NinePatchDrawable? {
        // Insets take the larger of corner radius and offset; with cornerRadius 8, dx 2 and dy 4,
        // left and top are both 8 and the bitmap is 18 by 18 pixels.
        val left = max(cornerRadius, dx)
        val top = max(cornerRadius, dy)
        val width = (2 * left) + 2
        val height = (2 * top) + 2

        // Checked once without the lock and again inside it, so concurrent callers with the same
        // key draw the bitmap only once.
        if (!cache.containsKey(ShadowDetails(color, dx, dy, radius, cornerRadius = cornerRadius))) {
            synchronized(this) {
                if (!cache.containsKey(ShadowDetails(color, dx, dy, radius, cornerRadius = cornerRadius))) {
                    val bitmap = Bitmap.createBitmap(width.roundToInt(), height.roundToInt(), Bitmap.Config.ARGB_8888)

                    val fillPaint =
                        Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            setColor(color)
                        }

                    val clearPaint =
                        Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        }

                    val shadowColor = Color.BLACK
                    val shadowAlpha = 0.1f

                    val shadowPaint =
                        Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            setColor(shadowColor)
                            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
                            alpha = (255 * shadowAlpha).roundToInt()
                            setShadowLayer(radius, dx, dy, Color.argb((255 * shadowAlpha).roundToInt(), Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor)))
                        }

                    val region = Path().apply {
                        fillType = Path.FillType.EVEN_ODD
                    }

                    // These shadow the outer float sizes, and the outer ones are used again after
                    // the lock.
                    val width = bitmap.width.toFloat()
                    val height = bitmap.height.toFloat()
                    val roundRect = RectF(0f, 0f, width, height)
                    val bg = RectF(roundRect)
                    bg.inset(-10f, -10f)

                    // Even-odd filling makes this path cover only the band between the enlarged
                    // outer rectangle and the rounded rectangle, which is the corners outside the
                    // rounded shape.
                    region.addRect(bg, Path.Direction.CW)
                    region.addRoundRect(roundRect, cornerRadius, cornerRadius, Path.Direction.CW)

                    val canvas = Canvas(bitmap)
                    // Fill everything, clear the corners outside the rounded shape, then draw the
                    // shadow paint, whose SRC_ATOP mode draws only over pixels the fill left.
                    canvas.drawPaint(fillPaint)
                    canvas.drawPath(region, clearPaint)
                    canvas.drawPath(region, shadowPaint)

                    cache[ShadowDetails(color, dx, dy, radius, cornerRadius = cornerRadius)] = bitmap
                }
            }
        }

        val bitmap = cache[ShadowDetails(color, dx, dy, radius, cornerRadius = cornerRadius)]
        return if (bitmap != null) {
            // In the 18 by 18 example the four numbers after the bitmap are 8, 8, 10 and 10.
            NinePatches.e(resources, bitmap, left.roundToInt(), top.roundToInt(), width.roundToInt() - left.roundToInt(), height.roundToInt() - top.roundToInt())
        } else null
    }

    /**
     * Calls in this factory never pass alpha, so their keys all carry the 0.1 default.
     */
    data class ShadowDetails(
        val color: Int,
        val dx: Float,
        val dy: Float,
        val radius: Float,
        val alpha: Float = 0.1f,
        val cornerRadius: Float
    )
}
