/*
 * Passes a non-null bitmap through and throws a plain Exception on null.
 */
package app.ui.util

import android.graphics.Bitmap

class BitmapValidator : (Bitmap?) -> Bitmap {
    override fun invoke(bitmap: Bitmap?): Bitmap {
        return bitmap ?: throw Exception("Invalid bitmap stream")
    }
}
