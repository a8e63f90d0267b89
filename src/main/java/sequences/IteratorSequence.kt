package sequences

// -- internal -- //

/**
 * A sequence that returns the values of the underlying [iterator].
 */
internal class IteratorSequence<T> (private val iterator : Iterator<T>) : Sequence<T> {
    /**
     * Always the same iterator, so a second iteration only sees the items not yet consumed.
     */
    override fun iterator () = iterator
}
