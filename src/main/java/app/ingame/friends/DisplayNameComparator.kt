package app.ingame.friends

import com.google.android.play.core.assetpacks.s2_2

object DisplayNameComparator : Comparator<FriendRow> {

    /**
     * Either display name may be null; how nulls are ordered is left to s2_2.h.
     */
    override fun compare(a: FriendRow, b: FriendRow): Int {
        return s2_2.h(a.displayName, b.displayName)
    }
}
