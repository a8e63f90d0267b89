/*
 * Swapping o2 and o1 gives descending order; any non-FriendRequestRow element throws
 * ClassCastException.
 */
package app.social

// Orders by relationship date, descending
internal class FriendRequestComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as FriendRequestRow).relationship.date, (o1 as FriendRequestRow).relationship.date)
}
