/*
 * Passes a decoded bitmap through unchanged, and throws if decoding produced null.
 */
package app.ui.util

import android.graphics.Bitmap

object BitmapValidator2 : Function1<Bitmap?, Bitmap?> {

    override fun invoke(decodedStream: Bitmap?): Bitmap = decodedStream
        ?: throw Exception("Invalid bitmap stream")
}
