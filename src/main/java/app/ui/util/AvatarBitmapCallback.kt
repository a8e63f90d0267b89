/*
 * Fills an optional image view once an avatar atlas drawable has loaded, by cutting the named
 * avatar out of the atlas and drawing it with the avatar's background gradient colors.
 */
package app.ui.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.asset.AssetLocation
import app.graphics.avatarBitmap
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.SupercellId

internal class AvatarBitmapCallback(
    private val avatarInfo: Avatar,
    imageView: ShapeableImageView?) : Function2<Drawable, AssetLocation, Unit> {

    private val imageView: ImageView? = imageView

    override fun invoke(avatarAtlas: Drawable, imageLocation: AssetLocation) {
        val avatarBitmap = avatarAtlas.avatarBitmap(avatarInfo.name,
                avatarInfo.background.startColor,
                avatarInfo.background.endColor)
        if (avatarBitmap != null) {
            imageView?.setImageBitmap(avatarBitmap)
        } else {
            // No bitmap came back for this avatar, so load a fallback image asset and hand it to
            // the same view instead.
            SupercellId.sharedServices.assets.loadAsset("unknown_user.png", ImageViewDrawableCallback(imageView))
        }
    }
}
