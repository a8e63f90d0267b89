/*
 * Orders FriendRow items by friend name using compareValues, which places null names first.
 */
package app.valvolor

import java.util.Comparator

object NameComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        return compareValues((a as FriendRow).friend.name, (b as FriendRow).friend.name)
    }
}
