/*
 * Holds an in-game friend's public profile, app account, optional display fields and
 * Facebook-friend flag; only this module can construct it.
 */
package app.id.model

data class IngameFriendInfo internal constructor(
    val profile: PublicProfilePartial,
    val appAccount: String,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val facebookFriend: Boolean
) {

    override fun toString(): String =
        "IdIngameFriendInfo(appAccount=$appAccount, username=$username, realname=$realname, " +
            "imageUrl=$imageUrl, isFacebookFriend=$facebookFriend, profile=$profile)"
}
