package sequences

/**
 * A sequence that generates values using the [nextFunction] and [seedFunction].
 *
 * [seedFunction] is called to generate the first element, and then [nextFunction] is called with the
 * previous element to generate each following one. A null value ends the sequence.
 */
internal class GeneratedSequence<T : Any> (
    private val seedFunction : Function0<T?>,
    private val nextFunction : Function1<T, T?>
) : Sequence<T> {

    override fun iterator() : Iterator<T> = GeneratedIterator()

    inner class GeneratedIterator : Iterator<T> {

        private var nextValue : T?  = null
        private var state     : Int = -2 // -2 -- not started, -1 -- unknown, 0 -- no items, 1 -- nextValue is ready

        // The first call uses seedFunction and later calls feed the previous value to
        // nextFunction. The `!!` holds because state -1 follows a non-null value.
        private fun computeNext () {
            val item = if (state == -2) seedFunction()
                       else nextFunction(nextValue!!)
            nextValue = item
            state = if (nextValue == null) 0 else 1
        }

        override fun hasNext () : Boolean {
            if (state < 0) computeNext()
            return state == 1
        }

        override fun next () : T {
            if (state < 0) computeNext()
            if (state == 0) throw NoSuchElementException()
            val result = nextValue ?: throw TypeCastException("null cannot be cast to non-null type T")
            // nextValue is kept because the following computeNext passes it to nextFunction. A
            // null result ends the sequence for good.
            state = -1
            return result
        }

    }
}
