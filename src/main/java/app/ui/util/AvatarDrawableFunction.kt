/*
 * Callback that cuts an avatar bitmap from a received drawable, using the sizing's name and
 * background start and end colours, and hands it to the loader's callback under a fixed index.
 */
package app.ui.util

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import app.graphics.avatarBitmap

internal class AvatarDrawableFunction(
    private val context: PortraitLoader,
    private val sizing: Avatar,
    private val index: Int,
) : ((Drawable, AssetLocation) -> Unit) {
    override fun invoke(p1: Drawable, p2: AssetLocation) {
        val avatarAtlas: Drawable = p1
        // The bitmap may be null. It is wrapped as it is, so the callback still receives a
        // drawable for this index.
        val avatarBitmap: Bitmap? = avatarAtlas.avatarBitmap(
            sizing.name,
            sizing.background.startColor,
            sizing.background.endColor
        )
        val avatarDrawable: BitmapDrawable = BitmapDrawable(context.resources, avatarBitmap)
        context.callback(index, avatarDrawable)
    }
}
