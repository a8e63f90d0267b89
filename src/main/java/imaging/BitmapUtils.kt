package imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader

object BitmapUtils {
    /** A copy of [bitmap] whose opaque parts are painted with a top-to-bottom gradient from [startColor] to [endColor]. */
    fun tint(bitmap: Bitmap, startColor: Int, endColor: Int): Bitmap {
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(0f, 0f, 0f, result.height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
        // SRC_IN keeps the bitmap's alpha and takes the colour from the gradient.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        Canvas(result).drawPaint(paint)
        return result
    }
}
