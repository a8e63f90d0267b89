/*
 * Handles a failed friend request for one row: it reports the exception, then puts that row in the
 * fragment's list back to the relationship it had when the request was sent, and re-sorts the
 * list.
 */
package app.friends2

import io.sentry.android.ndk.a_2

class FriendRequestErrorHandler(
        private val friend: FriendRow
) : (PublicProfileFriendsFragment, Exception) -> Unit {
    override fun invoke(fragment: PublicProfileFriendsFragment, e: Exception) {
        a_2.l(fragment)?.showError(e, null)

        // return unchanged relationship immediately
        fragment.friends?.let {
            val updatedList = it
                    .filterIsInstance(FriendRow::class.java)
                    .map {
                        if (it.isSameItem(friend)) {
                            // friend is the row as bound before the click, so its relationship is
                            // the pre-request one, e.g. Strangers.
                            it.copy(relationship = friend.relationship)
                        }
                        else it
                    }

            fragment.sortAndShowFriends(updatedList)
        }
    }
}
