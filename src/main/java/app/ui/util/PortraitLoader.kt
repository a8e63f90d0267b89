/*
 * Picks the portrait asset for an avatar string: only a parsed avatar whose name appears in the
 * remote NAMES list loads portraits.png through AvatarDrawableFunction; every other case loads
 * unknown_user.png and reports it through PortraitFallbackCallback.
 */
package app.ui.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.sellerex.id.SupercellId

internal class PortraitLoader(
    val resources: Resources,
    val callback: (Int, Drawable) -> Unit
) : (Int, String?) -> Unit {
    override fun invoke(index: Int, name: String?) {
        val avatar = name
            ?.let(Avatar.parser::parse)

        // A null avatar, a missing list or a name absent from the list all give -1.
        val avatarName = avatar?.name.let {
            it ?: return@let -1
            val names: List<String>? = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES)
            names?.indexOf(it) ?: -1
        }

        if (avatar != null && avatarName >= 0) {
            SupercellId.sharedServices.assetLoader.loadAsset("portraits.png", AvatarDrawableFunction(this, avatar, index))
        } else {
            SupercellId.sharedServices.assetLoader.loadAsset("unknown_user.png", PortraitFallbackCallback(this, index))
        }
    }
}
