package sequences

import java.util.ArrayList

public open class Sequences : SequenceUtils()
{
    companion object
    {
        /**
         * Returns a [List] containing all elements of the [sequence].
         */
        @JvmStatic
        public fun <T> toList (sequence: Sequence<T>): List<T>
        {
            // The sequence is consumed fully into a new ArrayList before it is reduced to an empty or
            // single-element list where it can be.
            return sequence.toCollection(ArrayList<T>()).let {
                when (it.size) {
                    0 -> emptyList()
                    1 -> listOf(it[0])
                    else -> it
                }
            }
        }
    }
}
