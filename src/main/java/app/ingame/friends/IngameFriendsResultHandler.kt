package app.ingame.friends

import com.sellerex.id.ui.invitefriends.friends.IngameFriendsFragment
import io.sentry.android.ndk.a_2

class IngameFriendsResultHandler(private val friends: ArrayList<FriendRow>) : (IngameFriendsFragment, List<Map<String, Exception>>) -> Unit {
    override fun invoke(fragment: IngameFriendsFragment, responses: List<Map<String, Exception>>) {
        // Merged into one map keyed by app account, where a later response overwrites an earlier
        // error for the same account.
        val exceptions = mutableMapOf<String, Exception>().apply {
            responses.forEach { putAll(it) }
        }
        // With no failures, the shown rows are left unchanged.
        if (exceptions.isNotEmpty()) {
            val error =
                exceptions.firstNotNullOfOrNull {
                    // Any of these three codes shows the single summary message instead of the
                    // first raw error.
                    if (it.value.message == "friend_request_blocked" ||
                        it.value.message == "friend_limit_exceeded_on_create" ||
                        it.value.message == "friend_request_inbox_full"
                    ) it else null
                }
            if (error == null) {
                // Inform that we could not add one or more friends
                a_2.l(fragment)?.showError(exceptions.values.first(), null)
            } else {
                // A request was blocked or ran into a friend or inbox limit
                a_2.l(fragment)?.showErrorMessage("cannot_add_all_ingame_friends", null)
            }
            // Keep only the friends whose request failed
            val newFriends = friends.filter { exceptions.containsKey(it.appAccount) }
            fragment.updateFriends(newFriends)
        }
    }
}
