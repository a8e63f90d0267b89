/*
 * Sorts unseen friend rows before seen ones and leaves rows with equal seen flags tied.
 */
package app.ingame.friends

import java.util.Comparator

object FlaggedFirstComparator : Comparator<FriendRow> {
    override fun compare(o1: FriendRow?, o2: FriendRow?): Int {
        return when {
            o1!!.seen && !o2!!.seen -> 1
            !o1.seen && o2!!.seen -> -1
            else -> 0
        }
    }
}
