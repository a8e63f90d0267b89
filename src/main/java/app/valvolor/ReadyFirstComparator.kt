/*
 * Orders FriendRow items so that friends with at least one online presence status come before
 * friends with none.
 */
package app.valvolor

import app.id.model.AppId
import app.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import java.util.Comparator

class ReadyFirstComparator(private val statusMap: Map<IdSocialAccount, Map<AppId, IdPresenceStatus>>): Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val statusA = statusMap[(a as FriendRow).friend.account]
        val aOnline = statusA?.values?.any { it.isOnline } == true
        val statusB = statusMap[(b as FriendRow).friend.account]
        val bOnline = statusB?.values?.any { it.isOnline } == true
        // Returns 0 when both friends or neither friend is online, leaving their order to other
        // criteria. An account missing from statusMap counts as offline.
        val result = if (aOnline && !bOnline) -1 else if (bOnline && !aOnline) 1 else 0

        return result
    }
}
