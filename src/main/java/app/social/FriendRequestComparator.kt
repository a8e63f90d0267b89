package app.social

import com.android.billingclient.api.d0_2

// Orders by relationship date, descending
internal class FriendRequestComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped for descending order. Throws ClassCastException on
     * non-FriendRequestRow items.
     */
    override fun compare(o1: T, o2: T): Int =
        d0_2.b((o2 as FriendRequestRow).relationship.date, (o1 as FriendRequestRow).relationship.date)
}
