/*
 * Orders NamedRow items by name, with null names sorting before any string.
 */
package app.gamelist

object NameComparator : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        val r1 = o1 as NamedRow
        val r2 = o2 as NamedRow
        return compareValues(r1.name, r2.name)
    }
}
