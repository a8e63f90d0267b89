package sequences

import app.util.CommonUtils

public open class SequenceUtils : CommonUtils()
{
    companion object
    {
        /**
         * Creates a [Sequence] instance that wraps the original iterator
         * returning its elements when being iterated.
         */
        @JvmStatic
        public fun <T> asSequence (iterator: Iterator<T>): Sequence<T>
        {
            // The iterator is shared across iterations, so each element is returned once over the
            // sequence's whole lifetime.
            return Sequence { iterator }.constrainOnce()
        }
    }
}
