/*
 * Iterates the given list as the grouping source, so duplicate strings fall under one shared key.
 */
package app.valvolor

// Groups the strings by themselves.
class StringIterableAdapter(list: ArrayList<String>) : Grouping<String, String> {
    val items: Iterable<String> = list

    override fun sourceIterator(): Iterator<String> {
        return items.iterator()
    }

    override fun keyOf(element: String): String {
        return element
    }
}
