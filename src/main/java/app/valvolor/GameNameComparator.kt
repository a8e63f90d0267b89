/*
 * Orders FriendRow items by friend name with compareValues, so null names sort first.
 */
package app.valvolor

import java.util.Comparator

object GameNameComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((a as FriendRow).friend.name, (b as FriendRow).friend.name)
    }
}
