/*
 * List row for one in-game friend, built from an app account id, names, image, Facebook flag and a
 * public profile. The list diff uses appAccount for identity, and derived names, seen,
 * relationship and request blocking for content.
 */
package app.ingame.friends

import app.id.model.PublicProfilePartial
import app.ui.util.ListItem
import com.sellerex.id.R
import com.sellerex.id.model.IdSocialAccount

data class FriendRow(
        val appAccount: String,
        val username: String?,
        val realname: String?,
        val imageUrl: String?,
        val isFacebookFriend: Boolean,
        val profile: PublicProfilePartial,
        val seen: Boolean
) : ListItem {
    override val layoutId: Int
        get() = R.layout.fragment_ingame_friends_list_item_friend

    val account: IdSocialAccount = profile.account

    // profile name for accounts with an SCID, otherwise the real name or the username
    val displayName = when {
        account.scid != null -> profile.name
        realname != null -> realname
        else -> username
    }

    // username, if it differs from the display name
    val usernameIfDifferent = if (displayName != username) username else null

    override fun isSameItem(other: ListItem): Boolean {
        return other is FriendRow &&
                other.appAccount == this.appAccount
    }

    /**
     * imageUrl and isFacebookFriend are not compared, so a change to only those is not seen as a
     * content change.
     */
    override fun isContentSame(other: ListItem): Boolean {
        return other is FriendRow &&
                displayName == other.displayName &&
                usernameIfDifferent == other.usernameIfDifferent &&
                seen == other.seen &&
                profile.relationship == other.profile.relationship &&
                profile.blockIncomingFriendRequests == other.profile.blockIncomingFriendRequests
    }
}
