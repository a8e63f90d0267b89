package app.asset

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import imaging.BitmapUtils
import java.lang.ref.WeakReference

/**
 * Callback that sets a tinted drawable on the ImageView if the view hasn't been rebound to a different image.
 * Optionally animates the image if it was loaded from an external source.
 */
class ImageViewSetter(
    private val viewRef: WeakReference<ImageView>,
    private val animate: Boolean
) : Function2<Drawable, AssetLocation, Unit> {

    override fun invoke(drawable: Drawable, location: AssetLocation) {
        val view = viewRef.get() ?: return

        // Check if the view has been rebound to a different image
        if (this !== imageViewCallbacks[view]) {
            return
        }

        if (drawable is BitmapDrawable) {
            val tinted = BitmapUtils.tint(drawable.bitmap, 0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt())
            view.setImageBitmap(tinted)

            // Animate if loaded from external source
            if (animate && location == AssetLocation.EXTERNAL) {
                val targetAlpha = view.alpha
                view.alpha = 0f
                view.animate()
                    .alpha(targetAlpha)
                    .setDuration(300)
                    .start()
            }
        } else {
            view.setImageDrawable(null)
        }
    }
}
