/*
 * Turns a loaded drawable into an avatar. A bitmap drawable is rendered with the default
 * background gradient, with the fallback's services passed as output. Any other drawable kind
 * calls services with null data and zero sizes.
 */
package app.ui.util

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import app.imaging.renderAvatar

internal class DrawableToBitmapCallback(private val fallback: UnknownAvatarFallback) :
    Function2<Drawable, AssetLocation, Unit> {

    override fun invoke(drawable: Drawable, location: AssetLocation) {
        when (drawable) {
            is BitmapDrawable -> {
                val bitmap = drawable.bitmap
                val newBackground = Avatar.defaultBackground
                bitmap.renderAvatar(newBackground.startColor,
                    newBackground.endColor, fallback.services)
            }
            else -> fallback.services(null, 0, 0, 0)
        }
    }

}
