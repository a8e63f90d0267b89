/*
 * Creates its value once, on the first get; later calls ignore their argument.
 */
package app.ui.util

open class LazyValue<T, A>(creator: (A) -> T) {

    @Volatile private var cachedValue: T? = null
    private var creator: ((A) -> T)? = creator

    operator fun get(arg: A): T {

        // cached value
        cachedValue?.let { return it }

        // first access: create under lock
        synchronized(this) {
            // Check again under the lock, since another thread may have cached a value in the
            // meantime.
            return cachedValue ?: creator!!(arg).also {
                cachedValue = it
                creator = null
            }
        }
    }
}
