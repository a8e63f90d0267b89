/*
 * Callback that stores a delivered bitmap in the small icon cache under its key, then starts
 * bubbles.
 */
package app.backdrop

import android.graphics.Bitmap

class SmallIconStore(
    private val cache: AnimatedBackgroundDrawable,
    private val key: String
) : Function1<Bitmap, Unit> {

    override fun invoke(bitmap: Bitmap) {
        cache.smallIconCache[key] = bitmap
        cache.startBubbles()
    }
}
