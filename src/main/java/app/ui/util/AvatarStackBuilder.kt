/*
 * Collects drawables that arrive one by one by index and, once every slot in loaded is true, draws
 * them into one overlapping row and hands the result to onComplete. A null drawable still counts
 * as loaded once its slot is marked.
 */
package app.ui.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import display.Density
import kotlin.math.ceil

internal class AvatarStackBuilder(
    private val drawables: Array<Drawable?>,
    private val loaded: BooleanArray,
    private val onComplete: (Drawable) -> Unit,
    private val resources: Resources
) : (Int, Drawable?) -> Unit {
    override fun invoke(index: Int, drawable: Drawable?) {
        drawables[index] = drawable
        loaded[index] = true
        if (loaded.all { it }) {
            val columns = drawables.size

            // Scale is rounded up to whole pixels: at 2.625 the factor is 3, giving 54 px avatars,
            // 9 px overlap, 3 px border and a 45 px step, so three avatars make a 144 by 54
            // bitmap.
            val density = ceil(1f * Density.scale).toInt()
            val AVATAR_SIZE = 18 * density
            val AVATAR_OFFSET = 3 * density
            val BORDER_SIZE = 1 * density
            val STRIDE = AVATAR_SIZE - AVATAR_OFFSET

            val bitmap = Bitmap.createBitmap(
                AVATAR_OFFSET + STRIDE * columns,
                AVATAR_SIZE,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val paint = Paint().apply {
                isAntiAlias = true
                color = Color.TRANSPARENT
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            for (i in 0 until columns) {
                val translateX = STRIDE * i
                // CLEAR erases a circle one border wider than the avatar before drawing it,
                // cutting a transparent ring into the earlier avatar where they overlap.
                canvas.drawCircle(
                    translateX + AVATAR_SIZE / 2f,
                    AVATAR_SIZE / 2f,
                    AVATAR_SIZE / 2f + BORDER_SIZE,
                    paint
                )
                drawables[i]?.setBounds(translateX, 0, translateX + AVATAR_SIZE, AVATAR_SIZE)
                drawables[i]?.draw(canvas)
            }
            onComplete(BitmapDrawable(resources, bitmap))
        }
    }
}
