/*
 * Decodes an image stream with BitmapFactory, returning null instead of throwing when the data is
 * not a decodable image.
 */
package app.ui.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

class BitmapStreamDecoder : (InputStream) -> Bitmap? {
    override fun invoke(stream: InputStream): Bitmap? {
        return BitmapFactory.decodeStream(stream)
    }
}
