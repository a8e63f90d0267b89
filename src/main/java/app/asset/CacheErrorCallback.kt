package app.asset

import android.widget.ImageView

/**
 * Callback invoked when an image load fails with an error.
 * Reports a missing bitmap with the CACHE location, which shows the placeholder.
 */
class CacheErrorCallback(
    private val target: ImageTarget
) : Function2<ImageView, java.lang.Exception, Unit> {

    override fun invoke(view: ImageView, exception: java.lang.Exception) {
        target.display(null, AssetLocation.CACHE)
    }
}
