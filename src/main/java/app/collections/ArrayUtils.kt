/*
 * Static array helpers for Java callers: an equality search, a range copy handed to
 * System.arraycopy, and a list conversion chosen by array size.
 */
package app.collections

import app.util.CommonUtils

open class ArrayUtils : CommonUtils() {
    public companion object {

        @JvmStatic
        fun <T> contains(array: Array<out T>, obj: T): Boolean {
            for (element in array) {
                if (obj == element) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun copyInto(
            source: Array<out Any?>,
            destination: Array<out Any?>,
            destinationOffset: Int = 0,
            startIndex: Int = 0,
            endIndex: Int = source.size
        ) {
            // Copies endIndex - startIndex items, so start 2 and end 5 move three elements into
            // destination from destinationOffset onward; bad bounds or mismatched element types
            // throw from arraycopy.
            System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex)
        }

        @JvmStatic
        fun <T> toList(array: Array<T>): List<T> {
            return when (array.size) {
                0 -> emptyList()
                1 -> listOf(array[0])
                else -> ArrayList(array.asList())
            }
        }
    }
}
