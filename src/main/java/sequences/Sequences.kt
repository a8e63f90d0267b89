package sequences

import collections.singletonOrEmpty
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
            // The sequence is consumed fully into a new ArrayList before singletonOrEmpty runs.
            return sequence.toCollection(ArrayList<T>()).singletonOrEmpty()
        }
    }
}
