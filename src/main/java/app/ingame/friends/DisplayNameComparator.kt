package app.ingame.friends

object DisplayNameComparator : Comparator<FriendRow> {

    /**
     * Either display name may be null; how nulls are ordered is left to compareValues.
     */
    override fun compare(a: FriendRow, b: FriendRow): Int {
        return compareValues(a.displayName, b.displayName)
    }
}
