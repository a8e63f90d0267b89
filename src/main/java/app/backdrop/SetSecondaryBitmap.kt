/*
 * Callback that sets the delivered bitmap as the next icon, then starts bubbles.
 */
package app.backdrop

import android.graphics.Bitmap

class SetSecondaryBitmap(
    private val cache: AnimatedBackgroundDrawable
) : Function1<Bitmap, Unit> {

    override fun invoke(bitmap: Bitmap) {
        cache.nextIcon = bitmap
        cache.startBubbles()
    }
}
