package utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.util.Locale

object BitmapUtils {
    /**
     * The flag of a region cut from the regionFlags.png sheet, which holds one flag per two-letter region
     * code in a 26 × 26 grid: the row is the code's first letter, the column its second. Null when the
     * sheet is no bitmap or the code is no two-letter code.
     */
    fun flagDrawable(regionCode: String, sheet: Drawable, resources: Resources): Drawable? {
        val bitmap = (sheet as? BitmapDrawable)?.bitmap ?: return null
        val code = regionCode.uppercase(Locale.ENGLISH)
        val width = bitmap.width / 26
        val height = bitmap.height / 26
        if (code.length != 2 || code.any { it !in 'A'..'Z' } || width == 0 || height == 0) return null
        return BitmapDrawable(resources, Bitmap.createBitmap(bitmap, (code[1] - 'A') * width, (code[0] - 'A') * height, width, height))
    }
}
