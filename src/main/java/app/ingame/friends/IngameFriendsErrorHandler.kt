/*
 * Reacts to a failed action on one friend by reporting the exception on the fragment, then
 * appending that friend back to its rows.
 */
package app.ingame.friends

import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import io.sentry.android.ndk.a_2

class IngameFriendsErrorHandler(private val friend: FriendRow) : (IngameFriendsFragment, Exception) -> Unit {
    override fun invoke(fragment: IngameFriendsFragment, exception: Exception) {
        a_2.l(fragment)?.showError(exception, null)
        // Skipped when friends is null; entries that are not FriendRow are dropped.
        fragment.friends?.let { friends ->
            // Put the friend back into the listed rows
            fragment.updateFriends(friends.mapNotNull { it as? FriendRow } + friend)
        }
    }
}
