/*
 * Orders FriendRow items by friend name through the given Collator, comparing a null name as an
 * empty string.
 */
package app.valvolor

import java.text.Collator
import java.util.Comparator

class CollatorNameComparator<T>(private val collator: Collator): Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val nameA = (a as FriendRow).friend.name ?: ""
        val nameB = (b as FriendRow).friend.name ?: ""
        return collator.compare(nameA, nameB)
    }
}
