/*
 * A state transition that takes the current value and returns the next one.
 */
package app.profile2

interface Reducer<T> {
    operator fun invoke(current: T): T
}
