/*
 * Decodes an image stream into a bitmap at its stored pixel size, using the 16-bit ARGB_4444
 * config to save memory. Returns null when the stream cannot be decoded.
 */
package app.ui.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

object StreamBitmapDecoder : Function1<InputStream, Bitmap?> {

    override fun invoke(stream: InputStream): Bitmap? = BitmapFactory.decodeStream(
        stream,
        null /* outPadding */,
        BitmapFactory.Options().apply {
            inDensity = 320
            inScaled = false // keep the decoded pixel size
            inPreferredConfig = Bitmap.Config.ARGB_4444 // less quality
        })
}
