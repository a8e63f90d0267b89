package account.linking

import app.id.model.IngameFriendInfo
import app.id.model.PublicProfilePartial
import app.ui.util.Either
import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage

/**
 * Builds one IngameFriendInfo per friend, keeping the order of friends. Profiles are matched by
 * scid; failed entries are dropped, and a friend with no profile gets a Strangers placeholder
 * with an empty image, as in IngameFriendsMapper.
 */
internal class IngameFriendProfilesMapper(private val friends: ArrayList<IdIngameFriend>) :
    (List<List<Either<SharedProfile, IdApiCallError>>>) -> List<IngameFriendInfo> {
    override fun invoke(result: List<List<Either<SharedProfile, IdApiCallError>>>): List<IngameFriendInfo> {
        val profiles = result.flatten().mapNotNull { it.leftValue() }.associateBy { it.scid }
        return friends.map { friend ->
            val profile = friend.supercellId?.let { profiles[it] }
            val publicProfile = if (profile?.scid != null) {
                PublicProfilePartial(IdSocialAccount.Scid(profile.scid), profile.name, profile.profileImage, IdRelationshipStatus.Strangers, false)
            } else {
                PublicProfilePartial(friend.account, null, ProfileImage.Empty, IdRelationshipStatus.Strangers, false)
            }
            IngameFriendInfo(publicProfile, friend.appAccount, friend.username, friend.realname, friend.imageUrl, friend.isFacebookFriend)
        }
    }
}
