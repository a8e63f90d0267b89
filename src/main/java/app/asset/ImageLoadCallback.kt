/*
 * Applies a loaded bitmap to an ImageView only if the view survives and imageViewCallbacks still
 * maps it to this callback, so a newer request for the view supersedes this one. When asked,
 * bitmaps from EXTERNAL fade in over 300 ms to the view's own alpha. A null bitmap falls back to
 * showPlaceholder with no key.
 */
package app.asset

import android.graphics.Bitmap
import android.widget.ImageView
import java.lang.ref.WeakReference

class ImageLoadCallback(
    private val viewRef: WeakReference<ImageView>,
    private val animateOnLoad: Boolean
) : Function2<Bitmap?, AssetLocation, Unit> {

    override fun invoke(bitmap: Bitmap?, assetLocation: AssetLocation) {
        val view = viewRef.get() ?: return
        if (this != imageViewCallbacks[view]) {
            return
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap)
            if (animateOnLoad && assetLocation == AssetLocation.EXTERNAL) {
                val alpha = view.alpha
                view.alpha = 0f
                view.animate().alpha(alpha).setDuration(300).start()
            }
        } else {
            showPlaceholder(view, (null as String?), animateOnLoad)
        }
    }
}
