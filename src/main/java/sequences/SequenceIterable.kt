package sequences

/**
 * An [Iterable] that returns the original [Sequence] when being iterated.
 */
internal class SequenceIterable<out T>(private val sequence: Sequence<T>) : Iterable<T> {
    /**
     * Delegates each call, so a single-pass sequence yields its items only on the first loop.
     */
    override fun iterator(): Iterator<T> = sequence.iterator()
}
