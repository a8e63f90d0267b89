package app.asset

import android.widget.ImageView

/**
 * Callback invoked when an image load fails with an error.
 * Reports a missing bitmap with the CACHE location.
 */
class LocalErrorCallback(
    private val target: ImageLoadCallback
) : Function2<ImageView, java.lang.Exception, Unit> {

    override fun invoke(view: ImageView, exception: java.lang.Exception) {
        target(null, AssetLocation.CACHE)
    }
}
