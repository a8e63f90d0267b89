/*
 * Orders strings by the earliest set entry each one contains, matched case-sensitively. Strings
 * that match no entry get Int.MAX_VALUE and sort last.
 */
package app.asset

class StringOrderComparator<T>(val values: LinkedHashSet<String>) : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        val index1 = values.indexOfFirst { value -> o1.contains(value, false) }.takeUnless { it == -1 } ?: Int.MAX_VALUE
        val index2 = values.indexOfFirst { value -> o2.contains(value, false) }.takeUnless { it == -1 } ?: Int.MAX_VALUE
        return index1 - index2
    }
}
