/*
 * Callback that stores a delivered bitmap in the app icon cache under its key, then starts
 * bubbles.
 */
package app.backdrop

import android.graphics.Bitmap

class AppIconStore(
    private val cache: AnimatedBackgroundDrawable,
    private val key: String
) : Function1<Bitmap, Unit> {

    override fun invoke(bitmap: Bitmap) {
        cache.appIconCache[key] = bitmap
        cache.startBubbles()
    }
}
