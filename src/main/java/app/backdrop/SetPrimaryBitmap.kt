/*
 * Callback that sets the delivered bitmap as the current icon, then starts bubbles.
 */
package app.backdrop

import android.graphics.Bitmap

class SetPrimaryBitmap(
    private val cache: AnimatedBackgroundDrawable
) : Function1<Bitmap, Unit> {

    override fun invoke(bitmap: Bitmap) {
        cache.currentIcon = bitmap
        cache.startBubbles()
    }
}
