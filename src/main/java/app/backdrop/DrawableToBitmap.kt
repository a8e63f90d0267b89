package app.backdrop

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import ic.o_2
import ic.p_2

class DrawableToBitmap(
    continuation: p_2<Bitmap>,
    private val resourceName: String
) : Function2<Drawable, AssetLocation, Unit> {

    private val handle: o_2<Bitmap> = continuation

    /**
     * Only a BitmapDrawable with a bitmap succeeds. Any other drawable is reported as a
     * NotFoundException that names resourceName.
     */
    override fun invoke(drawable: Drawable, location: AssetLocation) {
        val bitmap: Bitmap? = (drawable as? BitmapDrawable)?.bitmap

        if (bitmap is Bitmap) {
            handle.complete(bitmap)
        } else {
            handle.completeExceptionally(
                Resources.NotFoundException("$resourceName not found")
            )
        }
    }
}
