/*
 * Adapts a drawable-and-location callback into a deferred bitmap. The deferred completes with the
 * bitmap of a BitmapDrawable, and otherwise fails with a NotFoundException naming the resource;
 * the location argument is not read.
 */
package app.backdrop

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import kotlinx.coroutines.CompletableDeferred

class DrawableToBitmap(
    continuation: CompletableDeferred<Bitmap>,
    private val resourceName: String
) : Function2<Drawable, AssetLocation, Unit> {

    private val handle: CompletableDeferred<Bitmap> = continuation

    override fun invoke(drawable: Drawable, location: AssetLocation) {
        // Non-bitmap drawables give null here and fail the deferred.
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
