/*
 * Shows a loaded bitmap in a weakly held ImageView, or a placeholder when the bitmap is null, but
 * only while this target is still the view's registered callback.
 */
package app.asset

import android.graphics.Bitmap
import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * Target that displays loaded images or placeholders in an ImageView.
 */
class ImageTarget(
    private val viewRef: WeakReference<ImageView>,
    private val animate: Boolean,
    private val assetName: String?
) : Function2<Bitmap?, AssetLocation, Unit> {

    override fun invoke(bitmap: Bitmap?, location: AssetLocation) {
        display(bitmap, location)
    }

    fun display(bitmap: Bitmap?, location: AssetLocation) {
        val view = viewRef.get() ?: return

        // A view rebound to another target ignores late results from this one.
        if (this !== imageViewCallbacks[view]) {
            return
        }

        if (bitmap != null) {
            view.setImageBitmap(bitmap)

            // Animate if loaded from external source
            if (animate && location == AssetLocation.EXTERNAL) {
                // Fades in from zero up to the view's current alpha over 300 ms.
                val targetAlpha = view.alpha
                view.alpha = 0f
                view.animate()
                    .alpha(targetAlpha)
                    .setDuration(300)
                    .start()
            }
        } else {
            showPlaceholder(view, assetName, animate)
        }
    }
}
