/*
 * Produces a square copy of the bitmap, scaled with filtering.
 */
package app.valvolor

import android.graphics.Bitmap

internal class ScaledBitmapProvider(val bitmap: Bitmap): () -> Bitmap {
    override fun invoke(): Bitmap {
        // The side is the width rounded down to a power of two, so a width of 300 gives 256 by 256
        // and a width of 512 stays 512.
        val maxDim = Integer.highestOneBit(bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, maxDim, maxDim, true)
    }

}
