/*
 * Resets the friends store from loaded profile info when that info carries a friends list.
 */
package app.profile2

import app.id.model.ProfileInfo

class ProfileInfoHandler(private val friendsStore: FriendsStore): (ProfileInfo) -> Unit {
    override fun invoke(profileInfo: ProfileInfo) {
        profileInfo.friends?.let { friendsStore.update(FriendsStore.FriendsAction.ResetTo(it)) }
    }
}
