package app.friends

import com.google.android.play.core.assetpacks.s2_2

object NameComparator : Comparator<Any?> {
    /**
     * Every element must be a FriendRow, or the cast throws ClassCastException.
     */
    override fun compare(a: Any?, b: Any?) = s2_2.h(
        (a as OnboardingInviteFriendsFragment.FriendRow).displayName,
        (b as OnboardingInviteFriendsFragment.FriendRow).displayName
    )
}
