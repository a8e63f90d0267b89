/*
 * Draws a known avatar once the portrait atlas has loaded: the tile at the avatar's index is cut
 * out and rendered over the avatar's own background gradient, with the loader's image handler
 * passed along.
 */
package app.ui.util

import android.graphics.drawable.Drawable
import app.asset.AssetLocation
import app.imaging.extractAtlasBitmap
import app.imaging.renderAvatar

internal class AvatarDrawer(
    val loader: AvatarLoader,
    val avatarIndex: Int,
    val avatar: Avatar
): Function2<Drawable, AssetLocation, Unit> {

    override fun invoke(avatarAtlas: Drawable, p2: AssetLocation) {
        // Cut the avatar's tile out of the portrait atlas
        val cutted = avatarAtlas.extractAtlasBitmap(avatarIndex, 10, 90, 90)
        if (cutted != null) {
            cutted.renderAvatar(avatar.background.startColor, avatar.background.endColor, loader.services)
        } else {
            // With no tile cut, the handler is called directly with a null image and zero values.
            loader.services.onImage(null, 0, 0, 0)
        }
    }

}
