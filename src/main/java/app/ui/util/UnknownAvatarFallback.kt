/*
 * When given an error, loads the unknown-user image and hands the result, with this fallback, to
 * DrawableToBitmapCallback.
 */
package app.ui.util

import com.sellerex.id.AvatarImageHandler
import com.sellerex.id.SupercellId

class UnknownAvatarFallback(
        val services: AvatarImageHandler): Function1<Exception, Unit> {

    override operator fun invoke(err: Exception) {
        SupercellId.sharedServices.imageAssets.load("unknown_user.png", DrawableToBitmapCallback(this))
    }

}
