package app.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import app.ui.util.RemoteConfigKey
import com.sellerex.id.SupercellId

/**
 * The portrait [name] cut from this atlas of portraits.png over its background gradient, or null when
 * the name is not in the remote NAMES list or the atlas is no bitmap. The atlas holds rows of 10
 * square tiles, in the order of NAMES, as AvatarEditView reads it.
 */
fun Drawable.avatarBitmap(name: String, startColor: Int, endColor: Int): Bitmap? {
    val atlas = (this as? BitmapDrawable)?.bitmap ?: return null
    val position = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES)?.indexOf(name) ?: -1
    if (position < 0) return null
    val size = atlas.width / 10
    val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(startColor, endColor)).apply {
        setBounds(0, 0, size, size)
        draw(canvas)
    }
    val x = position % 10 * size
    val y = position / 10 * size
    canvas.drawBitmap(atlas, Rect(x, y, x + size, y + size), Rect(0, 0, size, size), null)
    return result
}
