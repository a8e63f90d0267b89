/*
 * Image-load callback that shows the bitmap returned by withBorder for a bitmap drawable and
 * clears the image for any other drawable type; a null view makes it do nothing.
 */
package app.ui.util

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.asset.AssetLocation
import app.graphics.withBorder

internal class ImageViewDrawableCallback(
    private val imageView: ImageView?
) : (Drawable, AssetLocation) -> Unit {
    override fun invoke(
        drawable: Drawable,
        location: AssetLocation
    ) {
        if (drawable is BitmapDrawable) {
            imageView?.apply {
                setImageBitmap(drawable.bitmap.withBorder(-1447447, -1447447))
            }
        } else {
            imageView?.apply {
                setImageDrawable(null)
            }
        }
    }
}
