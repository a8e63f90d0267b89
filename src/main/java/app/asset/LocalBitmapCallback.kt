package app.asset

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Callback invoked when a bitmap load completes.
 * Determines the asset location based on load time and displays the result.
 */
class LocalBitmapCallback(
    private val target: ImageLoadCallback,
    private val startTime: Long
) : Function2<ImageView, Bitmap, Unit> {

    override fun invoke(view: ImageView, bitmap: Bitmap) {
        val elapsedTime = System.currentTimeMillis() - startTime

        // If loading took less than 100ms, it's likely from persistent storage (local)
        val location = if (elapsedTime < 100) {
            AssetLocation.PERSISTENT_STORAGE
        } else {
            AssetLocation.EXTERNAL
        }

        target(bitmap, location)
    }
}
