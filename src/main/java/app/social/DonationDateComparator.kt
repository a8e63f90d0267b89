package app.social

// Orders by donation date, descending
internal class DonationDateComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped for descending order. Throws ClassCastException on
     * non-ReceivedDonationRow items.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as ReceivedDonationRow).getDate(), (o1 as ReceivedDonationRow).getDate())
}
