/*
 * Error handler that swallows any exception and returns null.
 */
package app.ui.util

internal object DismissErrorHandler : (Exception) -> Any? {
    override fun invoke(error: Exception) = null
}
