package app.social

import com.android.billingclient.api.d0_2

// Orders by donation date, descending
internal class DonationDateComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped for descending order. Throws ClassCastException on
     * non-ReceivedDonationRow items.
     */
    override fun compare(o1: T, o2: T): Int =
        d0_2.b((o2 as ReceivedDonationRow).getDate(), (o1 as ReceivedDonationRow).getDate())
}
