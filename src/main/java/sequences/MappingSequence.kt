package sequences

/**
 * A sequence of values [T] that when iterated returns values [R] which are transformed from the source enumerator values [T]
 * using [transformer].
 */
internal class MappingSequence<T, R> (
    private val sequence    : Sequence<T>,
    private val transformer : Function1<T, R>
) : Sequence<R>
{
    /**
     * Each call opens a new source iterator. transformer runs once per next, never in hasNext.
     */
    override fun iterator () : Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next () = transformer(iterator.next())
        override fun hasNext () = iterator.hasNext()
    }
}
