package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.ui.util.BitmapPixelsConsumer
import com.sellerex.id.AvatarImageHandler

/**
 * Tile [index] of this atlas, which holds rows of [columns] square tiles, scaled to [width]×[height]; null when the atlas
 * is no bitmap or has no tile at that index.
 */
fun Drawable.extractAtlasBitmap(index: Int, columns: Int, width: Int, height: Int): Bitmap? {
    val atlas = (this as? BitmapDrawable)?.bitmap ?: return null
    val size = atlas.width / columns
    val x = index % columns * size
    val y = index / columns * size
    if (size == 0 || y + size > atlas.height) return null
    return Bitmap.createScaledBitmap(Bitmap.createBitmap(atlas, x, y, size, size), width, height, true)
}

/** Draws this bitmap over a gradient from [startColor] to [endColor] and hands the pixels of the result to [handler]. */
internal fun Bitmap.renderAvatar(startColor: Int, endColor: Int, handler: AvatarImageHandler) {
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
        setBounds(0, 0, width, height)
        draw(canvas)
    }
    canvas.drawBitmap(this, null, Rect(0, 0, width, height), null)
    BitmapPixelsConsumer(handler)(result)
}
