/*
 * Wraps a string iterable as a Grouping keyed by each element itself, so per-key counts tally
 * duplicates.
 */
package app.valvolor

internal class KeyedIterable(private val iterable: Iterable<String>) : Grouping<String, String> {

    override fun sourceIterator(): Iterator<String> = iterable.iterator()

    override fun keyOf(element: String): String = element

}
