/*
 * Orders FriendRow items by display name in natural order, with a null name placed before any
 * non-null name.
 */
package app.friends

object NameComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?) = compareValues(
        (a as OnboardingInviteFriendsFragment.FriendRow).displayName,
        (b as OnboardingInviteFriendsFragment.FriendRow).displayName
    )
}
