/*
 * Orders NamedRow items by name through the given Collator, treating null names as empty strings;
 * other item types fail the cast.
 */
package app.gamelist

import java.text.Collator

class CollatorNameComparator<T>(
    private val comparator: Collator,
) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator.compare((o1 as NamedRow).name.orEmpty(), (o2 as NamedRow).name.orEmpty())
    }
}
