package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable

/** This bitmap over a gradient from startColor to endColor, the backdrop avatar tiles get in avatarBitmap. */
fun Bitmap.withBorder(startColor: Int, endColor: Int): Bitmap {
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
        setBounds(0, 0, result.width, result.height)
        draw(canvas)
    }
    canvas.drawBitmap(this, 0f, 0f, null)
    return result
}
