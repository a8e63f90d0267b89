/*
 * On a friends load failure, stores the normalized error in FriendsManager, then clears its
 * friends cache.
 */
package app.profile2

import com.sellerex.id.util.NormalizedError

internal class FriendsErrorHandler(private val owner: FriendsManager) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        owner.update(FriendsManager.FriendsAction.SetError(NormalizedError.fromException(e)))
        owner.friendsCache.clear()
    }
}
