/*
 * Handles the confirm click of the add-all dialog in the in-game friends list. It logs an
 * analytics click, collects every FriendRow from the fragment's friends, clears the shown list,
 * and splits the rows by whether a friend request was received from that account. Received ones go
 * to acceptRequests and the rest to createRequests, each promise passed through a_2.M and a_2.w
 * with mappers built from the same rows. PromiseAllCoroutine, started in GlobalScope, joins both,
 * and the result goes with the fragment and an IngameFriendsResultHandler over all rows to a_2.K.
 */
package app.ingame.friends

import analytics.Analytics
import app.imaging.MiscUtils
import common.PromiseAllCoroutine
import app.util.CommonUtils
import bc.Lambda
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdRelationshipStatus
import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import dialogs.ConfirmationDialog
import kotlinx.coroutines.GlobalScope
import io.sentry.android.ndk.a_2

internal class AddAllClickHandler(val host: IngameFriendsFragment.FriendsAdapter) : Lambda<Unit>(1), (ConfirmationDialog) -> Unit {
    override fun invoke(dialog: ConfirmationDialog) {
        Analytics.trackEvent(SupercellId.sharedServices.analytics, "In-game Friends - Add all dialog", "click")

        val fragment = host.fragment

        // With a null friends list, only the analytics event happens.
        fragment.friends?.let { friends ->
            val allItems = ArrayList<FriendRow>()
            friends.forEach {
                if (it is FriendRow) allItems.add(it)
            }
            // The list is emptied before any request starts; allItems keeps the rows for the
            // result handler.
            fragment.updateFriends(emptyList())

            // groupBy creates only keys that have rows: three received requests and nothing else
            // give a map with just the true key.
            val itemsByRequestReceived = allItems.groupBy {
                it.profile.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
            }
            // received requests get accepted, the others get a new request
            val acceptedRequests = itemsByRequestReceived[true]?.let { rows ->
                a_2.w(
                        a_2.M(
                                SupercellId.sharedServices.friendsApi().acceptRequests(rows.map { item -> item.account }),
                                SocialAccountResponseMapper(rows)
                        ),
                        AccountErrorMapper(rows)
                )
            } ?: CommonUtils.createHolder<Map<String, Exception>>(emptyMap())
            // A missing group makes no API call and contributes an empty map, so both slots
            // always hold a value.
            val sentRequests = itemsByRequestReceived[false]?.let { rows ->
                a_2.w(
                        a_2.M(
                                SupercellId.sharedServices.friendsApi().createRequests(rows.map { item -> item.account }, null),
                                SocialAccountResultMapper(rows)
                        ),
                        ErrorAccountMapper(rows)
                )
            } ?: CommonUtils.createHolder<Map<String, Exception>>(emptyMap())

            a_2.K(
                    MiscUtils.async(GlobalScope, null, PromiseAllCoroutine(listOf(acceptedRequests, sentRequests)), 3),
                    fragment,
                    IngameFriendsResultHandler(allItems)
            )
        }
    }
}
