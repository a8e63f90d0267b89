/*
 * Orders FriendRow items by display name through the given Collator, comparing a null name as
 * empty.
 */
package app.ingame.friends

import java.text.Collator

class CollatorNameComparator<T>(val collator: Collator) : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        val nameA = (a as FriendRow).displayName ?: ""
        val nameB = (b as FriendRow).displayName ?: ""
        return collator.compare(nameA, nameB)
    }
}
