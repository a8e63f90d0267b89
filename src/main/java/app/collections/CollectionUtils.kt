/*
 * Static collection helpers for Java callers: a size lookup with a fallback, an optional set
 * conversion before set operations, and flattening nested iterables into one new list.
 */
package app.collections

import app.util2.AppUtils

open class CollectionUtils : AppUtils() {
    public companion object {
        @JvmStatic
        fun <T> collectionSizeOrDefault(iterable: Iterable<T>, defaultSize: Int): Int {
            return if (iterable is Collection<*>) iterable.size else defaultSize
        }

        @JvmStatic
        fun convertToSetForSetOperationWith(collection: Collection<*>, source: Set<*>): Collection<*> {
            // Only an ArrayList of more than two items, paired with a source of at least two,
            // becomes a HashSet; a two-item list or a five-item LinkedList comes back unchanged.
            return if (collection !is Set<*> && source.size >= 2 && collection.size > 2) {
                if (collection is ArrayList<*>) {
                    collection.toHashSet()
                } else collection
            } else
                collection
        }

        @JvmStatic
        fun <T> flatten(iterable: Iterable<Iterable<T>>): ArrayList<T> {
            val destination = ArrayList<T>()
            val iterator = iterable.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    break
                }
                destination.addAll(iterator.next())
            }
            return destination
        }
    }
}
