/*
 * Wraps an iterable as a function that asks it for a new iterator on each call.
 */
package app.collections

internal class IteratorProvider(private val iterable: Iterable<*>) : () -> Iterator<*> {
    override fun invoke(): Iterator<*> {
        return this.iterable.iterator()
    }
}
