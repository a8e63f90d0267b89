/*
 * Applies a loaded friends list: it replaces FriendsManager's friends, seeds presence when
 * web-socket presence is off, sets the received-invites badge count and clears the friends cache.
 */
package app.profile2

import app.id.model.Friends
import com.sellerex.id.SupercellId

internal class FriendsLoadedHandler(private val owner: FriendsManager) : (Friends) -> Unit {
    override fun invoke(friends: Friends) {
        owner.update(FriendsManager.FriendsAction.ResetFriends(friends))
        if (!SupercellId.sharedServices.configuration.webSocketPresenceEnable) {
            SupercellId.sharedServices.presenceStore.update(
                app.profile2.PresenceStore.PresenceAction.ResetTo(
                    friends.friends.mapNotNull { friend ->
                        friend.presence?.let {
                            // Friends without presence are left out, and ResetTo then drops them
                            // from the store.
                            friend.account to it.statuses
                        }
                    }.toMap()
                )
            )
        }
        SupercellId.sharedServices.notificationBadgeStore.update(NotificationBadgeStore.NotificationBadgeAction.SetReceivedInvitesTo(friends.receivedInvites.size))
        owner.friendsCache.clear()
    }
}
