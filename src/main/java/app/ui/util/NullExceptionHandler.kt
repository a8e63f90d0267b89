/*
 * Exception handler that maps every exception to null.
 */
package app.ui.util

internal object NullExceptionHandler : (Exception) -> Nothing? {
    override fun invoke(exception: Exception): Nothing? = null
}
