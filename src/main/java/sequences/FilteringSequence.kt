/*
 * Lazily yields the source items whose predicate result equals matchValue, so a false matchValue
 * keeps the items the predicate rejects. Each iterator reads the source one item at a time and
 * holds at most one matched item ahead.
 */
package sequences

/**
 * A sequence that filters each item with [predicate] and returns items that match [matchValue].
 */
internal class FilteringSequence<T> (
    private val source : Sequence<T>,
    private val matchValue : Boolean,
    private val predicate : Function1<T, Boolean>
) : Sequence<T> {

    override fun iterator () : Iterator<T> = FilteringIterator()

    inner class FilteringIterator : Iterator<T> {

        private val sourceIterator : Iterator<T> = source.iterator()

        private var nextItem      : T? = null
        private var state         : Int    = -1 // 0 -- no items, 1 -- nextItem is ready, -1 -- unknown

        private fun computeNext () {
            while (sourceIterator.hasNext()) {
                val item = sourceIterator.next()
                if (predicate(item) == matchValue) {
                    nextItem = item
                    state = 1
                    return
                }
            }
            state = 0
        }

        override fun hasNext () : Boolean {
            // Repeated hasNext calls do not advance the source, because only next resets state to
            // -1.
            if (state == -1) computeNext()
            return state == 1
        }

        override fun next () : T {
            if (state == -1) computeNext()
            if (state == 0) throw NoSuchElementException()
            val result = nextItem
            nextItem = null
            state = -1
            // nextItem is typed T?, so a matched null item is returned as it is when T is
            // nullable.
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

    }
}
