/*
 * Iterates an array in order; reading past the end undoes the increment, so index stays at the
 * array size and hasNext stays false before NoSuchElementException is thrown.
 */
package bc

class ArrayIterator<T>(val array: Array<T>) : Iterator<T> {
    var index: Int = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
