/*
 * Sorts FriendRow items by friend name with the supplied Collator, treating a missing name as an
 * empty string.
 */
package app.valvolor

import java.text.Collator
import java.util.Comparator

class LocaleNameComparator<T>(private val collator: Collator): Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val nameA = (a as FriendRow).friend.name ?: ""
        val nameB = (b as FriendRow).friend.name ?: ""
        return collator.compare(nameA, nameB)
    }

}
