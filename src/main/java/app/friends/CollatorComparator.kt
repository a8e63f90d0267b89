/*
 * Orders FriendRow items by display name with the given Collator, treating a null name as empty;
 * any other item type fails the cast.
 */
package app.friends

import java.text.Collator

class CollatorComparator<T>(private val collator: Collator) : Comparator<T> {
    override fun compare(o1: T, o2: T) =
        collator.compare(
            (o1 as OnboardingInviteFriendsFragment.FriendRow).displayName ?: "",
            (o2 as OnboardingInviteFriendsFragment.FriendRow).displayName ?: ""
        )
}
