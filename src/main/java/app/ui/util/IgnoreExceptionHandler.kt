/*
 * Exception handler that discards every exception and always returns null.
 */
package app.ui.util

internal object IgnoreExceptionHandler : (Exception) -> Nothing? {
    override fun invoke(it: Exception): Nothing? {
        return null
    }
}
