/*
 * Chooses which image to load for an avatar when a remote configuration update arrives. The avatar
 * id is parsed, and the position of its name in the remote list of names becomes the tile index in
 * the portrait atlas. A parsed avatar with a found name loads the atlas with AvatarDrawer. A null
 * id, a null parse result, a missing list or an unknown name all give -1 and load the unknown-user
 * image with BitmapAvatarDrawer.
 */
package app.ui.util

import com.sellerex.id.AvatarImageHandler
import com.sellerex.id.SupercellId

class AvatarLoader(
    val avatarId: String?,
    val services: AvatarImageHandler
): Function1<RemoteConfigUpdate, Unit> {

    override operator fun invoke(cfg: RemoteConfigUpdate) {
        val avatar = avatarId?.let { Avatar.parser.parse(it) }
        // Index of the avatar in the portrait atlas, -1 if unknown
        val index = avatar?.name?.let { SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES)?.indexOf(it) } ?: -1
        // Position 0 is a real tile, so the test is >= 0.
        if (avatar != null && index >= 0) {
            SupercellId.sharedServices.imageAssets.load("portraits.png",
                    AvatarDrawer(this, index, avatar))
        } else {
            SupercellId.sharedServices.imageAssets.load("unknown_user.png",
                    BitmapAvatarDrawer(this))
        }
    }

}
