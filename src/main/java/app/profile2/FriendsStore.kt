/*
 * Keeps the friends list as an observable value and reports user-visible changes to the handler
 * given at construction. ResetTo marks its data initial, which NonLoadingFilter ignores.
 * AddFriends and RemoveFriend mark their data non-initial, so the handler receives the new list.
 */
package app.profile2

import com.sellerex.id.IdFriend
import com.sellerex.id.FriendsChangedHandler
import com.sellerex.id.model.IdSocialAccount

class FriendsStore(friendsChangedHandler: FriendsChangedHandler) : ObservableValue<FriendsData?>() {

    sealed class FriendsAction : Reducer<FriendsData?> {
        data class ResetTo(val friends: List<IdFriend>) : FriendsAction() {
            override fun invoke(current: FriendsData?) = FriendsData(friends, initial = true)
        }

        data class AddFriends(val newFriends: List<IdFriend>) : FriendsAction() {
            override fun invoke(current: FriendsData?): FriendsData? {
                // Additions and removals that come before any ResetTo are dropped, and the state
                // stays null.
                current ?: return null
                val newAccounts = newFriends.map { it.account }
                // New entries go first and replace old ones with the same account: current [A, B]
                // plus new [B', C] gives [B', C, A].
                val otherFriends = current.friends.filterNot {
                    it.account in newAccounts
                }
                return FriendsData(newFriends + otherFriends, initial = false)
            }
        }

        data class RemoveFriend(val account: IdSocialAccount) : FriendsAction() {
            override fun invoke(current: FriendsData?): FriendsData? {
                current ?: return null
                return FriendsData(
                    current.friends.filterNot {
                        it.account == account
                    },
                    initial = false
                )
            }
        }
    }

    // Listeners are held weakly: the store keeps its own filter alive.
    private val changedFilter = NonLoadingFilter(friendsChangedHandler)

    init {
        addListener(changedFilter)
    }
}
