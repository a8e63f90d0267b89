/*
 * Splits a batch of per-account profile results into accepted profiles and failed accounts, and
 * reports both to the owner. It then lowers the received-invite badge, adds matching friends to
 * the store, and posts PublicProfileNotifier to the main thread.
 */
package app.profile2

import app.id.model.PublicProfile
import app.ui.util.Either
import app.ui.util.MainThreadUtil
import com.sellerex.id.IdFriend
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdSocialAccount

class FriendsResponseHandler(val owner: FriendsManager, val accounts: List<IdSocialAccount>) : Function1<Map<IdSocialAccount, Either<PublicProfile, Exception>>, Unit> {
    override fun invoke(response: Map<IdSocialAccount, Either<PublicProfile, Exception>>) {
        val responses = response.values.map {
            when (it) {
                is Either.Left -> it.value
                is Either.Right -> null
            }
        }.filterNotNull()

        val failed = response.entries.map { if (it.value is Either.Left) null else it.key }.filterNotNull()

        owner.update(FriendsManager.FriendsAction.AcceptRequests(responses, failed))

        // The count is negated, so 3 accepted profiles give AddReceivedInvites(-3).
        SupercellId.sharedServices.notificationBadgeStore.update(NotificationBadgeStore.NotificationBadgeAction.AddReceivedInvites(-responses.size))

        // A profile with null connectedSystems, or none for the configured game, is still accepted
        // but not added. A null name becomes an empty string.
        val friendsToAdd = responses.mapNotNull { profile ->
            profile.connectedSystems?.firstOrNull { it.game == SupercellId.sharedServices.configuration.game }?.let {
                IdFriend(profile.account, profile.name ?: "", profile.image)
            }
        }

        // If store is null, no friends are added.
        if (friendsToAdd.isEmpty().not()) {
            owner.store?.update(FriendsStore.FriendsAction.AddFriends(friendsToAdd))
        }

        MainThreadUtil.runOnMain(PublicProfileNotifier(owner, responses))
    }
}
