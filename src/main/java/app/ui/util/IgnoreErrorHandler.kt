/*
 * Turns any exception into a null result, discarding the error.
 */
package app.ui.util

internal object IgnoreErrorHandler : (Exception) -> Any? {
    override fun invoke(error: Exception) = null
}
