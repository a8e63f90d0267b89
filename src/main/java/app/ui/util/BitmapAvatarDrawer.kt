/*
 * Renders the unknown-user image over the default avatar background, passing the loader's image
 * handler along. Only bitmap drawables can be rendered; any other drawable reports a null image
 * with zero values.
 */
package app.ui.util

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import app.imaging.renderAvatar

class BitmapAvatarDrawer(
        val loader: AvatarLoader
): Function2<Drawable, AssetLocation, Unit> {

    override fun invoke(drawable: Drawable, p2: AssetLocation) {
        val bd = drawable as? BitmapDrawable
        if (bd != null) {
            bd.bitmap.renderAvatar(Avatar.defaultBackground.startColor, Avatar.defaultBackground.endColor, loader.services)
        } else {
            loader.services.onImage(null, 0, 0, 0)
        }
    }

}
