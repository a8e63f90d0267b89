/*
 * Holds one of two values. leftValue and rightValue return the held value for the matching side
 * and null for the other side.
 */
package app.ui.util

sealed class Either<A, B> {

    data class Left<A, B>(val value: A): Either<A, B>()

    data class Right<A, B>(val value: B): Either<A, B>()

    fun leftValue(): A? {
        return (this as? Left<A, B>)?.value
    }

    fun rightValue(): B? {
        return (this as? Right<A, B>)?.value
    }

}
