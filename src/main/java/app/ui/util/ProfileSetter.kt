/*
 * Forwards the profile's name, image and support tier; imageURL takes precedence over avatarImage,
 * and a missing tier becomes 0.
 */
package app.ui.util

import app.profile2.ProfileState
import com.sellerex.id.SupercellId

internal object ProfileSetter : (ProfileState?) -> Unit {
    override fun invoke(profileState: ProfileState?) {
        val profile = profileState?.profile
        SupercellId.setProfile(
            profile?.name,
            profile?.imageURL ?: profile?.avatarImage,
            profile?.supportTier ?: 0
        )
    }
}
